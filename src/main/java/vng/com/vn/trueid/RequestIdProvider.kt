/*
 * Makes sure a "request_id" exists in TrueIdApi.systemParams before an auth token reaches the
 * wrapped listener. If the id is already present, the token passes straight through. Otherwise the
 * system params are posted to the createrequest endpoint with the token as Bearer auth.
 * RequestIdListener then stores the returned id and only after that delivers the original token,
 * so later tokens skip the call.
 */
package vng.com.vn.trueid

import vng.com.vn.trueid.TrueIdApi.TokenListener
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

internal class RequestIdProvider(private val callback: TokenListener) :
    TokenListener {
    override fun onToken(valueToken: String) {
        if (TrueIdApi.systemParams.containsKey("request_id")) {
            callback.onToken(valueToken)
        } else {
            Helpers.logDebug("call api get request_id")
            val headers: MutableMap<String, String> = mutableMapOf(
                "Content-Type" to "application/json",
                "Authorization" to "Bearer $valueToken",
                "User-Agent" to Helpers.getUserAgent(),
                "ClientID" to TrueID.configInfo.appId)
            // Configured headers are written after the defaults, so a matching key such as
            // "Content-Type" overrides them.
            if (TrueID.configHeader.length() > 0) {
                for (keyHeader in TrueID.configHeader.keys()) {
                    headers[keyHeader] = TrueID.configHeader.optString(keyHeader)
                }
            }
            val customListener = RequestIdListener(callback, valueToken)

            // The body is a copy of the current system params.
            val hashMapParam: MutableMap<String, Any> = HashMap()
            hashMapParam.putAll(TrueIdApi.systemParams)

            TrueIdApi.networkClient.postJson(
                TrueID.configInfo.configEndPoint.createrequest,
                headers,
                hashMapParam,
                TokenResponseListener(customListener)
            )
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }

    internal class RequestIdListener(
        private val callback: TokenListener,
        private val token: String
    ) :
        TokenListener {

        override fun onToken(requestID: String) {
            // A new map is built with "request_id" added and assigned back, not changed in place.
            val system = TrueIdApi.systemParams + mapOf("request_id" to requestID)
            TrueIdApi.systemParams = system

            // The caller gets the auth token, not the request id, just as on the direct path.
            callback.onToken(token)
        }

        override fun onError(error: TrueError) {
            callback.onError(error)
        }

    }
}
