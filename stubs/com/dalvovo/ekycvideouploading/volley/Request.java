/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a request to send. Only the
 * members this SDK calls, written from its callers; RequestQueue sends it through OkHttp.
 */
package com.dalvovo.ekycvideouploading.volley;

import com.dalvovo.ekycvideouploading.volley.error.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private volatile boolean canceled;
    private volatile Call call;

    /** method 0 is GET, 1 is POST */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f);
    }

    /** This stand-in keeps no response cache, so every request reaches the server whatever is set. */
    public Request<T> setShouldCache(boolean shouldCache) {
        return this;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    void setCall(Call call) {
        this.call = call;
        if (canceled) call.cancel();
    }

    /** The body as OkHttp sends it; null sends none. */
    protected RequestBody createRequestBody() throws AuthFailureError {
        byte[] body = getBody();
        return body == null ? null : RequestBody.create(body, MediaType.parse(getBodyContentType()));
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
