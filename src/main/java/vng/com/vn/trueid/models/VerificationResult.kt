/*
 * Holds the outcome of a verification run and flattens it to a map or JSON. By default, its code,
 * message, client ID and request ID come from the session's last recorded error when the object is
 * built.
 */
package vng.com.vn.trueid.models

import org.json.JSONObject
import vn.ai.trueid.ekyc.models.NFCStatus
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.TrueIdApi
import vng.com.vn.trueid.TrueIdSessionState

data class VerificationResult(
        var code: Int = TrueIdSessionState.stateManager.lastError()?.code ?: TrueError(0).code,
        var errorMesssage: String = TrueIdSessionState.stateManager.lastError()?.message ?: TrueError(0).message,
        var clientID: String? = if (TrueIdSessionState.stateManager.lastError()?.code == 1) TrueID.configInfo.appId else null,
        var requestId: String? = if (TrueIdSessionState.stateManager.lastError() == null) null else TrueIdApi.actions.requestId,
        var idInfo: Person? = null,
        var ekycResult: Map<String, Any>? = null,
        var decision: Decision? = null,
        var faceMatching: FaceMatching? = null,
        var livenessCheck: Boolean?,
        var nfcInfo: NfcInfo?,
        var nfcStatus: Int = NFCStatus.IGNORED.state,
        var rawImage: RawImage? = null
)
{
    fun toMap():Map<String, Any?>{
        // Any code other than 1 returns only code and message, so a result with code 17 exposes no
        // ID data.
        if (code != 1){
            return mapOf(
                "code" to code,
                "errorMesssage" to errorMesssage,
            )
        }
        return mapOf(
            "idInfo" to idInfo?.toMap(),
            "ekycResult" to (ekycResult ?: emptyMap<String, Any>()),
            "code" to code,
            "errorMesssage" to errorMesssage,
            "clientId" to clientID,
            "requestId" to requestId,
            "rawImage" to rawImage?.toMap(),
            "decision" to decision?.toMap(),
            "faceMatching" to faceMatching?.toMap(),
            "nfcInfo" to nfcInfo?.toMap(),
            "livenessCheck" to livenessCheck,
            "nfcStatus" to nfcStatus
        )
    }
    fun toJson(): JSONObject {
        return JSONObject(toMap())
    }
}
