/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a multipart/form-data POST
 * of text parts, then file parts, reporting upload progress. OkHttp builds and sends the body.
 */
package com.dalvovo.ekycvideouploading.volley.request;

import com.dalvovo.ekycvideouploading.volley.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Builds the multipart body only when the queue sends the request, from the parts added by then,
 * and calls the progress listener on the worker thread that writes the body.
 */
public class SimpleMultiPartRequest extends StringRequest {
    private final Map<String, String[]> params = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    private Response.ProgressListener progressListener;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        params.put(name, new String[]{contentType, value});
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected RequestBody createRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String[]> p : params.entrySet()) {
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + p.getKey() + "\""),
                    RequestBody.create(p.getValue()[1] == null ? "" : p.getValue()[1], MediaType.parse(p.getValue()[0])));
        }
        for (Map.Entry<String, String> f : files.entrySet()) {
            File file = new File(f.getValue());
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + f.getKey() + "\"; filename=\"" + file.getName() + "\"",
                            "Content-Transfer-Encoding", "binary"),
                    RequestBody.create(file, MediaType.parse("application/octet-stream")));
        }
        MultipartBody body = builder.build();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        if (progressListener != null) progressListener.onProgress(written, total);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
