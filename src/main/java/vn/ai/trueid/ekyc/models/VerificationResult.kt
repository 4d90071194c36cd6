/*
 * Holds an optional result map, NFC info and an NFC status that defaults to
 * NFCStatus.IGNORED.state; toJson wraps toMap.
 */
package vn.ai.trueid.ekyc.models

import org.json.JSONObject

data class VerificationResult(
  var result: Map<String, Any>? = null,
  var nfcInfo: NfcInfo?,
  var nfcStatus: Int = NFCStatus.IGNORED.state
){
  fun toJson(): JSONObject {
    return JSONObject(toMap())
  }
  fun toMap(): Map<String, Any?> {
    return mapOf(
      Pair("errorMesssage", 0)
    )
  }
}
