package unnamed

import org.json.JSONException
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.networks.Client

/**
 * Sau khi có access token: build header và gọi POST tới endpoint.
 * Nếu configHeader không rỗng thì bổ sung thêm vào header.
 */
internal class AuthHeaderRequest(
    private val headers: Map<String, Any>,
    private val endpoint: String,
    private val callback: Client.ResponseListener
) : EkycHelper.StringCallback {
    /**
     * value is the access token, which is sent as a Bearer credential.
     */
    @Throws(JSONException::class)
    override fun onSuccess(value: String) {
        // base fixed headers
        var headersMap: Map<String, String> = mapOf(
            "Content-Type" to "application/json",
            "Authorization" to "Bearer $value",
            "ClientID" to AuthenticationID.configInfo.appId
        )
        // thêm configHeader dynamic nếu không rỗng
        if (AuthenticationID.configHeader.length() > 0) {
            // Config header keys are added after the fixed headers, so a key with the same name
            // replaces the fixed value.
            AuthenticationID.configHeader.keys().forEach { key ->
                headersMap = headersMap + mapOf(key to AuthenticationID.configHeader.getString(key))
            }
        }
        // body = map truyền vào + systemParams
        val data: MutableMap<String, Any> = HashMap()
        // systemParams is added last, so its entries override same-named keys from the passed map.
        data.putAll(this.headers)
        data.putAll(EkycHelper.systemParams)

        EkycHelper.client.sendPost(
            fullURL = endpoint,
            headers = headersMap,
            params = data,
            listener = callback
        )
    }

    override fun onError(error: EkycError) {
        // nếu access token lỗi thì trả lỗi ngay
        callback.onError(error)
    }
}
