/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): the server refused the credentials (HTTP 401 or 403).
 */
package com.dalvovo.ekycvideouploading.volley.error;

import com.dalvovo.ekycvideouploading.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
