/*
 * Abstracts the camera for the liveness screen. It streams detected faces as a Flow, binds a
 * preview view, takes and keeps photos, and exposes a lifecycle observer and a release call.
 */
package vn.ai.trueid.sdk;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleObserver;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

public interface CameraController {
    @NotNull
    Flow<List<FaceResult>> getFaces();

    @NotNull
    List<String> getPhotoPaths();

    boolean clearPhotos();

    @NotNull
    LifecycleObserver getLifecycleObserver();

    /**
     * Takes a photo; the function passed here runs once it is saved.
     */
    void takePicture(@NotNull Function0<Unit> onSaved);

    void bindPreview(@NotNull PreviewView view);

    void release();
}
