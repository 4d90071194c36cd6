/*
 * Adapts ApiClient response callbacks to a TrueIdApi.JsonListener. Errors pass through unchanged,
 * and an exception thrown by onJson is reported through onError with code -1.
 */
package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient

internal class ApiCallbackAdapter(
	private val listener: TrueIdApi.JsonListener
) : ApiClient.ResponseListener {

	override fun onSuccess(jsonObject: JSONObject) {
		try {
			listener.onJson(jsonObject)
		} catch (ex: Exception) {
			ex.printStackTrace()
			listener.onError(TrueError(-1, ex.toString()))
		}
	}

	override fun onError(error: TrueError) {
		listener.onError(error)
	}

}
