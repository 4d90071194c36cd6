/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a request whose response
 * body is read as text in the charset the server names.
 */
package com.dalvovo.ekycvideouploading.volley.request;

import com.dalvovo.ekycvideouploading.volley.NetworkResponse;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }
}
