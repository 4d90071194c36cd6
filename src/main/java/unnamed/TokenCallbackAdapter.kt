package unnamed

import org.json.JSONException
import vn.ai.trueid.ekyc.models.EkycError

/**
 * Chuyển tiếp token và lỗi tới callback bên trong.
 */
internal class TokenCallbackAdapter(
    private val delegate: EkycHelper.StringCallback
) : EkycHelper.StringCallback {

    /**
     * Passes the token through unchanged. A JSONException from the delegate propagates to the
     * caller.
     */
    @Throws(JSONException::class)
    override fun onSuccess(valueToken: String) {
        delegate.onSuccess(valueToken)
    }

    override fun onError(error: EkycError) {
        delegate.onError(error)
    }
}
