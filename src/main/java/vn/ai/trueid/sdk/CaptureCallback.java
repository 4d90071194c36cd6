package vn.ai.trueid.sdk;

import java.io.File;

/**
 * Capture callback: onSuccess with the captured file or onError; onRelease when the camera is
 * released.
 */
public interface CaptureCallback {
    void onRelease();
    void onSuccess(File file);
    void onError(Exception e);
}
