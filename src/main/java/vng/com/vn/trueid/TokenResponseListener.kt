package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient

/**
 * Token response parser. On `result` 1 stores the optional liveness config and passes the
 * `request_id` on; any other `result` code is reported as a [TrueError].
 */
internal class TokenResponseListener(
    private val callback: TrueIdApi.TokenListener
) : ApiClient.ResponseListener {

    override fun onSuccess(jsonObject: JSONObject) {
        try {
            // A missing field or non-integer result is reported as code -2, as the other
            // response parsers do.
            when (val resultCode = jsonObject.getInt("result")) {
                1 -> {
                    // The liveness config is optional and is stored before onToken, so the caller
                    // already sees it.
                    if (jsonObject.has("config") && !jsonObject.isNull("config")) {
                        val configObj = jsonObject.getJSONObject("config")
                        TrueID.configLiveness = configObj
                    }
                    val token = jsonObject.getString("request_id")
                    callback.onToken(token)
                }
                else -> callback.onError(TrueError(resultCode))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            callback.onError(TrueError(-2, ex.message ?: ex.toString()))
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }
}
