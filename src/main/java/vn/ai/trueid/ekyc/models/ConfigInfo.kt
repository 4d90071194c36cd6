/*
 * Groups a domain, an app id, an app secret and an endpoint configuration.
 */
package vn.ai.trueid.ekyc.models

data class ConfigInfo(
    val domain: String = "", val appId: String = "",
    val appSecret: String = "",
    val configEndPoint: ConfigEndPoint = ConfigEndPoint(),
)
