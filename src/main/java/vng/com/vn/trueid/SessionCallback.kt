package vng.com.vn.trueid

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

class SessionCallback(val sessionHandler: StringListener) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Helpers.logDebug(
            "FaceTecSDK",
            "Exception raised while attempting HTTPS call."
        )

        // An OkHttp call cancelled on purpose fails with the message "Canceled". It gets only the
        // debug log, not the session failure message, and the handler is not told.
        if (e.message != "Canceled") {
            Helpers.log("Session could not be started due to an unexpected issue during the network request.")
            sessionHandler.onError(TrueError.networkError)
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body, which can be consumed only once.
        val responseString: String? = response.body!!.string()
        response.body!!.close()
        try {
            val responseJSON = JSONObject(responseString)
            if (responseJSON.has("sessionToken")) {
                val sessionToken = responseJSON.getString("sessionToken")
                // The handler gets the token when one is present, and the network error otherwise.
                sessionHandler.onMessage(sessionToken)
            } else {
                Helpers.log("Session could not be started due to an unexpected issue during the network request.")
                sessionHandler.onError(TrueError.networkError)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Helpers.log(
                "Exception raised while attempting to parse JSON result."
            )
            Helpers.log("Session could not be started due to an unexpected issue during the network request.")
            sessionHandler.onError(TrueError.networkError)
        }
    }
}
