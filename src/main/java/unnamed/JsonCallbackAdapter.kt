package unnamed

import org.json.JSONObject
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.networks.Client

/**
 * Bọc lại callback: lỗi khi xử lý kết quả thành công được trả về dưới dạng EkycError.
 */
internal class JsonCallbackAdapter(
    private val listener: EkycHelper.JsonCallback
) : Client.ResponseListener {

    /**
     * An exception thrown by the listener's own onSuccess is caught and reported through onError
     * as an EkycError with code -1.
     */
    override fun onSuccess(jsonObject: JSONObject) {
        try {
            listener.onSuccess(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(
                EkycError(-1, e.toString())
            )
        }
    }

    override fun onError(error: EkycError) {
        listener.onError(error)
    }
}
