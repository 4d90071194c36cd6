/*
 * Forwards a JSON reply to a JsonListener unchanged. Any exception thrown by onJson is reported to
 * the same listener as error -1 with the exception text.
 */
package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.TrueIdApi.JsonListener
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient.ResponseListener

internal class ResultForwarder(private val callback: JsonListener) :
    ResponseListener {

    override fun onSuccess(jsonObject: JSONObject) {
        try {
            callback.onJson(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(TrueError(-1, "$e"))
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }

}
