package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient

/**
 * Forwards the raw JSON response to the caller via [TrueIdApi.JsonListener]; a failure while
 * handling it is reported as a [TrueError] with code -1.
 */
internal class JsonResponseListener(
    private val callback: TrueIdApi.JsonListener
) : ApiClient.ResponseListener {

    override fun onSuccess(jsonObject: JSONObject) {
        try {
            // An exception thrown inside onJson itself is also caught, so a caller may get onError
            // after onJson has started.
            callback.onJson(jsonObject)
        } catch (ex: Exception) {
            ex.printStackTrace()
            callback.onError(TrueError(code = -1, message = ex.toString()))
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }
}
