/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a parsed result and the
 * listeners that receive it. Only the members this SDK calls.
 */
package com.dalvovo.ekycvideouploading.volley;

import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Bytes of a request body sent so far, of the total. */
    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    public final T result;
    public final Cache.Entry cacheEntry;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry);
    }
}
