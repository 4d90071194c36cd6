/*
 * Pairs a code string with a value string and exposes both as a two-entry map.
 */
package vn.ai.trueid.ekyc.models

data class ResultValue(val code : String = "",
                       val value : String = ""
) {

    fun toMap(): Map<String, Any> {
            return mapOf(
                    "code" to code,
                    "value" to value
            )
    }
}
