package vn.ai.trueid.sdk

import android.util.Log

import vn.ai.trueid.sdk.presentation.domain.model.AccessTokenData
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse

/**
 * Each call returns safeInvoke's SdkResult instead of handing the raw API response to callers.
 */
class RemoteDataSource(private val api: LivenessApi) : ApiService, ResultParser() {


    override suspend fun fetchLiveness(
        url: String,
        headers: Map<String, Any?>,
        params: Map<String, Any?>
    ): SdkResult<LivenessResponse> {
        // Logging happens only when Constants.isDebug() holds, and covers the URL and map keys
        // only.
        if (Constants.isDebug()) {
            Log.d("trueID", "post url:" + url)
            // Only keys are logged so that tokens and credentials stay out of the log
            Log.d("trueID", "headers:" + headers.keys)
            Log.d("trueID", "params:" + params.keys)
        }
        return safeInvoke { api.postLiveness(url, headers, params) }
    }

    /**
     * Same logging and wrapping as fetchLiveness, with an access token response.
     */
    override suspend fun fetchAccessToken(
        url: String,
        headers: Map<String, Any?>,
        params: Map<String, Any?>
    ): SdkResult<AccessTokenData> {
        if (Constants.isDebug()) {
            Log.d("trueID", "post url:" + url)
            // Only keys are logged so that tokens and credentials stay out of the log
            Log.d("trueID", "headers:" + headers.keys)
            Log.d("trueID", "params:" + params.keys)
        }

        return safeInvoke { api.postAccessToken(url, headers, params) }
    }
}
