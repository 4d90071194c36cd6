package vn.ai.trueid.sdk;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleObserver;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * Camera source that emits detected faces, exposes its lifecycle observer, and binds a preview
 * view.
 */
public interface CameraController {
    @NotNull
    Flow<List<FaceResult>> getFaces();

    @NotNull
    List<String> getMessages();

    boolean isReady();

    @NotNull
    LifecycleObserver getLifecycleObserver();

    /**
     * The function passed here runs when capture completes.
     */
    void setOnCompleted(@NotNull Function0<Unit> function0);

    void bindPreview(@NotNull PreviewView view);

    /**
     * Releases camera resources when this controller is no longer needed.
     */
    void release();
}
