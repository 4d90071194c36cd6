/*
 * Turns the two-method LivenessCallback into calls of a single Kotlin function.
 */
package vn.ai.trueid.sdk;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse;

/**
 * Wraps both success and error outcomes into one LivenessCameraXResultDomain for a single callback.
 */
public final class LivenessResultAdapter implements LivenessCallback<PhotoResultDomain> {
    public final Function1<LivenessCameraXResultDomain, Unit> callback;

    public LivenessResultAdapter(Function1<? super LivenessCameraXResultDomain, Unit> callback) {
        // This unchecked cast only narrows the wildcard, and it holds because a function accepting
        // a supertype accepts the domain object.
        this.callback = (Function1<LivenessCameraXResultDomain, Unit>) callback;
    }

    @Override
    public void onSuccess(List<String> images, @Nullable LivenessResponse response) {
        LivenessCameraXResultDomain domain = new LivenessCameraXResultDomain(images, response, null);
        callback.invoke(domain);
    }

    @Override
    public void onError(Exception e) {
        // A null message becomes an empty string. The cause is passed through String.valueOf, so a
        // missing cause becomes the text "null".
        String message = e.getMessage();
        LivenessCameraXErrorDomain errorDomain = new LivenessCameraXErrorDomain(
                message != null ? message : "",
                String.valueOf(e.getCause()),
                e
        );

        // On error the images and response are null and only the error is set, so a receiver tells
        // the cases apart by which field is present.
        LivenessCameraXResultDomain domain = new LivenessCameraXResultDomain(null, null, errorDomain);

        callback.invoke(domain);
    }
}
