/*
 * Pairs a code with its display value and exposes both as a two-key map.
 */
package vng.com.vn.trueid.models

data class ResultValue(
    val code: String = "",
    val value: String = ""
) {
    override fun toString() = "ResultValue(code=$code, value=$value)"
    fun toMap(): Map<String, Any> = mapOf("code" to code, "value" to value)
}
