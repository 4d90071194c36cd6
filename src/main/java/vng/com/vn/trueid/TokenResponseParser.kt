/*
 * Reads one token from a reply, under the field name given as key. For example, with key
 * "id_card_token", a reply of result 1 delivers that field through onToken. Any other result is
 * passed on as the error code. A missing field, a non-integer result or an exception from the
 * callback becomes error -2.
 */
package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.TrueIdApi.TokenListener
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient.ResponseListener

internal class TokenResponseParser(
    private val key: String,
    private val callback: TokenListener
) : ResponseListener {

    override fun onSuccess(jsonObject: JSONObject) {
        try {
            val result = jsonObject.getInt("result")
            if (result == 1) {
                val tokenValue = jsonObject.getString(key)
                callback.onToken(tokenValue)
            } else {
                callback.onError(TrueError(result))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(TrueError(-2, e.message ?: e.toString()))
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }
}
