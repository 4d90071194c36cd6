/*
 * Holds the outcome of an NFC read: the parsed NfcInfo, if any, plus a code and message that
 * default to the session's last recorded error, and turns them into a map or JSON object.
 */
package vng.com.vn.trueid.models

import org.json.JSONObject
import vng.com.vn.trueid.TrueIdSessionState

class NfcResult {

    var nfcInfo: NfcInfo?

    var code: Int

    var errorMesssage: String

    /**
     * Defaults are evaluated on each construction, so omitted code or message take whatever
     * lastError() holds at that moment, falling back to TrueError(0) when it returns null.
     */
    constructor(
        nfcInfo: NfcInfo?,
        code: Int = TrueIdSessionState.stateManager.lastError()?.code ?: TrueError(0).code,
        errorMesssage: String = TrueIdSessionState.stateManager.lastError()?.message ?: TrueError(0).message
    ) {
        this.nfcInfo = nfcInfo
        this.code = code
        this.errorMesssage = errorMesssage
    }

    /**
     * Built from toMap(), so JSON keys match the map keys, including the errorMesssage spelling.
     */
    fun toJson(): JSONObject {
        return JSONObject(this.toMap())
    }

    fun toMap(): Map<String, Any?> {
        // nfcInfo goes into its map form whatever the code, so a partial read serializes too
        if (code != 1) {
            return mapOf(
                "code" to code,
                "errorMesssage" to errorMesssage,
                "nfcInfo" to nfcInfo?.toMap()
            )
        }
        return mapOf(
            "code" to code,
            "errorMesssage" to errorMesssage,
            "nfcInfo" to nfcInfo?.toMap()
        )
    }
}
