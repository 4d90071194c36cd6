/* TEMPORARY stand-in for ML Kit face detection (com.google.mlkit.vision.face, not served): only so that this branch compiles until the liveness-SDK helper's stand-in lands in main, which replaces it. */
package com.google.mlkit.vision.face;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.List;
public class FaceDetector {
    public Task<List<Face>> process(InputImage image) { return Tasks.forResult(new ArrayList<>()); }
    public void close() {}
}
