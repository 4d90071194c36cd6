package vn.ai.trueid.sdk

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

import vn.ai.trueid.sdk.presentation.domain.model.AccessTokenData
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse

/**
 * Both calls post to a full URL passed at call time, so neither needs a fixed path. The maps keep
 * their plain Java types, as Retrofit refuses wildcard parameter types.
 */
@JvmSuppressWildcards
interface LivenessApi {
    /**
     * The body map is serialized by the converter set on the Retrofit instance.
     */
    @POST
    suspend fun postLiveness(
        @Url url: String,
        @HeaderMap headers: Map<String, Any?>,
        @Body body: Map<String, Any?>
    ): LivenessResponse

    @POST
    suspend fun postAccessToken(
        @Url url: String,
        @HeaderMap headers: Map<String, Any?>,
        @Body body: Map<String, Any?>
    ): AccessTokenData
}
