package vn.ai.trueid.sdk;

import java.io.File;

/**
 * Capture callback: onStart, then either onSuccess with the captured file or onError.
 */
public interface CaptureCallback {
    void onStart();
    void onSuccess(File file);
    void onError(Exception e);
}
