/*
 * Exception carrying a numeric code, an optional message and an untyped response object.
 */
package vn.ai.trueid.sdk

data class ApiException(
    var code: Int,
    override var message: String?,
    var response: Any?
) : Exception(message)
