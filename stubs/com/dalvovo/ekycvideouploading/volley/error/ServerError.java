/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): the server failed (HTTP 5xx).
 */
package com.dalvovo.ekycvideouploading.volley.error;

import com.dalvovo.ekycvideouploading.volley.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
