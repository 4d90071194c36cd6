/*
 * Analyses one CameraX frame as a Kotlin suspend function, returning Unit or the suspension
 * marker.
 */
package vn.ai.trueid.sdk;

import androidx.camera.core.ImageProxy;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageAnalyzer {
    @Nullable
    Object analyze(@NotNull ImageProxy imageProxy, @NotNull Continuation<? super Unit> continuation);
}
