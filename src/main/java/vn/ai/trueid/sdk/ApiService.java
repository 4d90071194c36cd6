/*
 * Declares the two network calls of the liveness flow: one request for a liveness check and one
 * for an access token. Each call takes a string and two parameter maps.
 */
package vn.ai.trueid.sdk;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import vn.ai.trueid.sdk.presentation.domain.model.AccessTokenData;
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse;

/**
 * Both methods are Kotlin suspend functions. Results arrive wrapped in SdkResult through the
 * continuation.
 */
public interface ApiService {
    /**
     * The returned Object is either the result or Kotlin's suspension marker, as for any suspend
     * function seen from Java.
     */
    @NotNull
    Object fetchLiveness(@NotNull String str, @NotNull Map<String, ? extends Object> params, @NotNull Map<String, ? extends Object> extraParams, @NotNull Continuation<? super SdkResult<LivenessResponse>> continuation);

    @NotNull
    Object fetchAccessToken(@NotNull String str, @NotNull Map<String, ? extends Object> params, @NotNull Map<String, ? extends Object> extraParams, @NotNull Continuation<? super SdkResult<AccessTokenData>> continuation);
}
