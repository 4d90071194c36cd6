/*
 * Holds the connection settings, app credentials, retry limit, UI colors, header config and
 * timeout for the SDK, with timeOut set to 90000 when the caller omits it. toJson builds its
 * JSONObject from toMap, so the keys serialized are defined only in toMap.
 */
package vn.ai.trueid.ekyc.models

import org.json.JSONObject

data class SDKConfig(
  var domain: String,
  var authenEndPoint: String,
  var enrollEndPoint: String,
  var accesstokenEndPoint: String,
  var appId: String,
  var appSecret: String,
  var maxRetry: Int,
  var primaryColor: String,
  var secondaryColor: String,
  var errorColor: String,
  var textColor: String,
  var backgroundColor: String,
  var closeColor: String,
  var configHeader: String,
  var timeOut: Int = 90000,
) {
  /**
   * Any key added to or removed from toMap changes this JSON output the same way.
   */
  fun toJson(): JSONObject {
    return JSONObject(toMap())
  }
  /**
   * Each of the fourteen constructor properties appears here under a key identical to its property
   * name.
   */
  fun toMap(): Map<String, Any?> {
    return mapOf(
      Pair("domain", domain),
      Pair("authenEndPoint", authenEndPoint),
      Pair("enrollEndPoint", enrollEndPoint),
      Pair("accesstokenEndPoint", accesstokenEndPoint),
      Pair("appId", appId),
      Pair("appSecret", appSecret),
      Pair("maxRetry", maxRetry),
      Pair("primaryColor", primaryColor),
      Pair("secondaryColor", secondaryColor),
      Pair("errorColor", errorColor),
      Pair("textColor", textColor),
      Pair("backgroundColor", backgroundColor),
      Pair("closeColor", closeColor),
      Pair("timeOut", timeOut),
      Pair("configHeader", configHeader),
    )
  }
}
