/*
 * Builds one RequestQueue lazily on the first call and returns it on every later call.
 * synchronized keeps concurrent first calls from making two, and the context is ignored.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;

import com.dalvovo.ekycvideouploading.volley.RequestQueue;

/**
 * The one request queue of the SDK.
 */
public class RequestQueueManager {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getInstance(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }
}
