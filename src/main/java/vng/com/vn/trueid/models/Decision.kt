/*
 * Carries a numeric result code and decision text, exported as a two-key map.
 */
package vng.com.vn.trueid.models

data class Decision(var code: Int, var decision: String = "") {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "code" to code,
            "decision" to decision
        )
    }
}
