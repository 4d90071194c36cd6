/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): the server did not answer in time.
 */
package com.dalvovo.ekycvideouploading.volley.error;

public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
