package vn.ai.trueid.sdk;

import java.io.File;
import java.util.List;

/**
 * Captured image data: a file, a list of paths and a validity flag.
 */
public interface ImageCaptureData {
    File getFile();

    List<String> getPaths();

    boolean isValid();
}
