/*
 * Wraps an NFC read outcome, with its card info and extra result data, as a map or a JSONObject
 * built from that map; unless passed in, code and message come from ScanState.ekycError, falling
 * back to EkycError(0).
 */
package vn.ai.trueid.ekyc.models

import org.json.JSONObject
import unnamed.ScanState

/**
 * Class representing NFC Result.
 */
class NfcResult (
        var nfcInfo: NfcInfo?,
        var resultData: Map<String, Any>?,
        var code : Int = ScanState.ekycError?.code ?: EkycError(0).code,
        var errorMesssage: String = ScanState.ekycError?.message ?: EkycError(0).message) {
    fun toJson(): JSONObject {
        return JSONObject(this.toMap())
    }

    /**
     * Only code 1 counts as success; any other value gives just code and errorMesssage, while
     * success adds nfcInfo as its own map, or null, and resultData.
     */
    fun toMap() : Map<String, Any?> {
        // CASE === ERROR
        return if (code != 1) {
            mapOf(
                    "code" to code,
                    "errorMesssage" to errorMesssage
            )
        } else {
            mapOf(
                    "code" to code,
                    "errorMesssage" to errorMesssage,
                    "nfcInfo" to nfcInfo?.toMap(),
                    "resultData" to resultData
            )
        }
    }
}
