/*
 * Turns the reply to an ID card upload into a token or an error. When "result" is 1, the optional
 * attributes.id_type sets TrueIdSessionState.step and the ID type name before "id_card_token" is
 * delivered. Type 999 is refused with error -3. Any other "result" value is passed on as the error
 * code.
 */
package vng.com.vn.trueid

import org.json.JSONObject
import vng.com.vn.trueid.TrueIdApi.TokenListener
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.networks.ApiClient.ResponseListener

internal class IdCardResponseParser(private val callback: TokenListener) :
    ResponseListener {
    override fun onSuccess(jsonObject: JSONObject) {
        try {
            val result = jsonObject.getInt("result")
            if (result == 1) {
                if (jsonObject.has("attributes") && !jsonObject.isNull("attributes")) {
                    val attributes = jsonObject.getJSONObject("attributes")
                    if (attributes.has("id_type") && !attributes.isNull("id_type")) {
                        val id_type = attributes.getJSONObject("id_type")
                        // The step is stored before the 999 check, so even a refused type is
                        // recorded.
                        TrueIdSessionState.step = id_type.getInt("type")
                        if (id_type.getInt("type") == 999) {
                            callback.onError(TrueError(-3))
                            return
                        }
                        val idTypeName = id_type.getString("name")
                        TrueIdSessionState.stateManager.setIdTypeName(idTypeName)
                        // For type 5 the server's name is replaced with "CCCD" after it has been
                        // set.
                        if (id_type.getInt("type") == 5) {
                            TrueIdSessionState.stateManager.setIdTypeName("CCCD")
                        }
                    }
                }
                // This runs even when attributes or id_type are absent. A missing token throws and
                // ends in the catch.
                callback.onToken(jsonObject.getString("id_card_token"))
            } else {
                callback.onError(TrueError(result))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Missing fields, wrong types and exceptions thrown by the callback all become error
            // -2 with the exception text.
            callback.onError(TrueError(-2, e.message ?: e.toString()))
        }
    }

    override fun onError(error: TrueError) {
        callback.onError(error)
    }


}
