package unnamed

import org.json.JSONObject
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.networks.Client

/**
 * Lấy access_token từ phản hồi và chuyển cho listener.
 */
internal class AccessTokenCallback(
    private val listener: EkycHelper.StringCallback
) : Client.ResponseListener {

    override fun onSuccess(jsonObject: JSONObject) {
        try {
            // A missing access_token, or an exception from the listener, is reported as an
            // EkycError with code -1 and the exception message (the exception itself when it has
            // none).
            val accessToken = jsonObject.getString("access_token")
            listener.onSuccess(accessToken)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(
                EkycError(
                    -1,
                    e.message ?: e.toString()
                )
            )
        }
    }

    override fun onError(error: EkycError) {
        listener.onError(error)
    }
}
