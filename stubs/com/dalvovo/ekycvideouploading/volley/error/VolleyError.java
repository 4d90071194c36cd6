/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): a failed request, with
 * the server's response when there was one.
 */
package com.dalvovo.ekycvideouploading.volley.error;

import com.dalvovo.ekycvideouploading.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
