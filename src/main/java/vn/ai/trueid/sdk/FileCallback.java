/*
 * Receives a file; FileCaptureCallback passes it each captured file that exists.
 */
package vn.ai.trueid.sdk;

import java.io.File;

public interface FileCallback {
    void onFile(File file);
}
