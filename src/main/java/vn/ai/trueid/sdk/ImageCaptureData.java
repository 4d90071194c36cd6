package vn.ai.trueid.sdk;

import java.io.File;
import java.util.List;

/**
 * Captured image data: a file for the next photo, the paths of the photos taken, and clearing them.
 */
public interface ImageCaptureData {
    File getFile();

    List<String> getPaths();

    boolean clearPhotos();
}
