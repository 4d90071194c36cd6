/*
 * Wraps an ML Kit face detector and routes the result for each image to callbacks. Either faces
 * found or no face is called, then completion is called.
 */
package vn.ai.trueid.sdk;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FaceDetectorHelper {
    /**
     * One client is built per instance and reused for every image passed in.
     */
    public final FaceDetector detector;
    {
        // Contours, landmarks and classification are all on, so each Face carries contour points,
        // landmarks and eye and smile probabilities. Fast mode favours speed per frame over
        // accuracy, and tracking gives faces ids across frames.
        FaceDetectorOptions opts = new FaceDetectorOptions.Builder()
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .enableTracking()
                .build();
        this.detector =  FaceDetection.getClient(opts);
    }

    public final Task<List<Face>> detectFaces(
            @NonNull InputImage image,
            @NonNull Function1<? super List<? extends Face>, Unit> onFaces,
            @NonNull Function0<Unit> onComplete,
            @NonNull Function0<Unit> onNoFace
    ) {
        // On success exactly one of onFaces or onNoFace runs, chosen by whether the list is empty.
        // A failed task calls neither.
        Task<List<Face>> task = this.detector.process(image).addOnSuccessListener((it -> {
            if(!it.isEmpty()){
                onFaces.invoke(it);
            } else {
                onNoFace.invoke();
            }
        })).addOnCompleteListener(it -> {
            // Completion fires whether the task succeeds or fails.
            onComplete.invoke();
        });
        // The task is returned so a caller can attach more listeners or await it.
        return task;
    }
}
