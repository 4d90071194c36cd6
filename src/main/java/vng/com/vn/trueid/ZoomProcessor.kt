/*
 * Starts a FaceTec liveness session when it is constructed. When FaceTec hands back the result, it
 * forwards the result to the listener, then posts the face scan and first audit-trail image as
 * JSON to the configured zoom server. The request goes through a shared OkHttp client that is
 * built on first use. The response's success flag is stored in success and decides whether FaceTec
 * is told to succeed or cancel, while FaceTec waits on the callback.
 */
package vng.com.vn.trueid

import android.app.Activity
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import vng.com.vn.trueid.networks.ApiClient

/**
 * Runs one FaceTec liveness session with [sessionToken]: the session's result goes to [listener],
 * and its face scan to the FaceTec server (zoomServerBaseURL/liveness-3d); [success] is that
 * server's verdict.
 */
class ZoomProcessor(private val sessionToken: String, activity: Activity, private val listener: SessionResultListener) :
    FaceTecFaceScanProcessor {
    /**
     * Set on OkHttp's callback thread once an answer arrives; it stays false when there is no face
     * scan or the request fails.
     */
    var success = false

    init {
        FaceTecSessionActivity.createAndLaunchSession(activity, this, sessionToken)
    }

    override fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback) {
        // The listener hears of every session, including one with no face scan, before anything is
        // uploaded.
        listener.onSessionResult(sessionResult)
        val faceScan = sessionResult.faceScan
        if (faceScan == null) {
            callback.cancel()
            return
        }
        // Only the first compressed audit-trail image is sent; a null or empty array gives an
        // empty string.
        val body = JSONObject()
            .put("faceScan", faceScan)
            .put("auditTrailImage", sessionResult.auditTrailCompressedBase64?.firstOrNull() ?: "")
            .toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = Request.Builder()
            .url("${TrueID.configInfo.zoomServerBaseURL}/liveness-3d")
            .header("X-Device-Key", TrueID.configInfo.zoomLicenseKey)
            .header("X-User-Agent", FaceTecSDK.createFaceTecAPIUserAgentString(sessionResult.sessionId ?: ""))
            .post(body)
            .build()
        val client = HttpClientHolder.client ?: ApiClient.buildClient("").build().also { HttpClientHolder.client = it }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.cancel()

            override fun onResponse(call: Call, response: Response) {
                // A missing body throws at !! just as unparseable JSON does, and both count as
                // failure.
                success = try {
                    JSONObject(response.body!!.string()).optBoolean("success", false)
                } catch (e: Exception) {
                    false
                }
                if (success) callback.succeed() else callback.cancel()
            }
        })
    }
}
