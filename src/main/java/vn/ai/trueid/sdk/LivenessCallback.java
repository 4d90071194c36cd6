/*
 * Receives a liveness outcome: image paths with a nullable response, or an exception. RESULT
 * appears in neither method.
 */
package vn.ai.trueid.sdk;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse;

public interface LivenessCallback<RESULT> {
    void onSuccess(
            @NotNull List<String> images,
            @Nullable LivenessResponse response
    );
    void onError(Exception e);
}
