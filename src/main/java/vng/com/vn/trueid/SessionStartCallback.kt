/*
 * OkHttp callback that reduces a session-start response to one listener call. The listener gets
 * the "data" string only when it is present and longer than 100 characters. Network failures,
 * missing or short data and unparsable JSON all deliver null, so null means no session.
 */
package vng.com.vn.trueid

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import vng.com.vn.trueid.utils.Helpers

internal class SessionStartCallback(
    private val listener: TextListener<String>,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Helpers.logDebug("Exception raised while attempting HTTPS call.")
        // A "Canceled" message, as produced by a cancelled call, skips this extra log line; the
        // listener still gets null.
        if (e.message != "Canceled") {
            Helpers.logDebug("Session could not be started due to an unexpected issue during the network request.")
        }

        listener.onMessage(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read fully into a string before JSON parsing.
        val responseData = response.body!!.string()
        response.body!!.close()
        try {
            val json = JSONObject(responseData)
            if (json.has("data") && json.getString("data").length > 100) {
                listener.onMessage(json.getString("data"))
            } else {
                Helpers.logDebug("can not find the key")
                listener.onMessage(null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onMessage(null)
        }
    }
}
