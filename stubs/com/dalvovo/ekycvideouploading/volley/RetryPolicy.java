/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): how long to wait for a
 * request and whether to send it again after a time-out.
 */
package com.dalvovo.ekycvideouploading.volley;

import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

public interface RetryPolicy {
    int getCurrentTimeout();

    /** Prepares another attempt, or throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
