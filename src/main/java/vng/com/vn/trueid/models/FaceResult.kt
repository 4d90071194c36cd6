/*
 * Holds the outcome of a face capture and turns it into a map or JSON object. Its default values
 * read the session's current error once, when the object is built, so a result created after that
 * error changes carries different values.
 */
package vng.com.vn.trueid.models

import org.json.JSONObject
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.TrueIdApi
import vng.com.vn.trueid.TrueIdSessionState

/**
 * livenessCheck has no default and must always be passed; without a current error, code and
 * message fall back to TrueError(0), and clientID is filled only when that error's code is 1.
 */
data class FaceResult(
        var code: Int = TrueIdSessionState.stateManager.currentError()?.code
                ?: TrueError(0).code,
        var errorMesssage: String = TrueIdSessionState.stateManager.currentError()?.message
                ?: TrueError(0).message,
        var clientID: String? = if (TrueIdSessionState.stateManager.currentError()
                    ?.code == 1
        ) TrueID.configInfo.appId else null,
        var requestId: String? = if (TrueIdSessionState.stateManager.currentError() == null) null else TrueIdApi.actions.requestId,
        var facesdkResult: Map<String, Any>? = null,
        var livenessCheck: Boolean?,
        var rawImage: String? = null,
) {
    fun toJson(): JSONObject {
        return JSONObject(toMap())
    }
    fun toMap(): Map<String, Any?> {
        // Any code other than 1 yields only code and errorMesssage; with code 1, a null
        // facesdkResult becomes an empty map and a null rawImage an empty string.
        return if(this.code != 1)  mapOf<String, Any?>(
                "code" to this.code,
                "errorMesssage" to this.errorMesssage) else mapOf(
                "facesdkResult" to (this.facesdkResult ?: emptyMap<String, Any>()),
                "code" to this.code,
                "errorMesssage" to this.errorMesssage,
                "clientId" to this.clientID,
                "requestId" to this.requestId,
                "rawImage" to (this.rawImage ?: ""),
                "livenessCheck" to this.livenessCheck)
    }
}
