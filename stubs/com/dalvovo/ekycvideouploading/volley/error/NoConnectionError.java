/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): no connection to the server could be made.
 */
package com.dalvovo.ekycvideouploading.volley.error;

public class NoConnectionError extends VolleyError {
    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
