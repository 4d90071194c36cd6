/*
 * Holds an authentication outcome and flattens it into a string-keyed map whose entries depend on
 * the result code.
 */
package vn.ai.trueid.ekyc.models

data class AuthenResult(
    val code: Int = 0, val errorMessage: String = "",
    val authenResult: String = "", val rawImage: List<String> = emptyList()
) {
    // Failed results (code <= 0) only carry the code and error message
    fun toMap(): Map<String, Any> {
        return when {
            // A default-constructed result has code 0, so it lands here and yields two entries.
            code <= 0 -> {
                mapOf(
                    "code" to code, "errorMessage" to errorMessage
                )
            }

            else -> {
                // A positive code, such as 1, adds authenResult and rawImage, giving four entries.
                mapOf(
                    "code" to code,
                    "errorMessage" to errorMessage,
                    "authenResult" to authenResult,
                    "rawImage" to rawImage
                )
            }
        }
    }
}
