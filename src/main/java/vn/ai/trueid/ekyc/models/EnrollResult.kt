/*
 * Holds the outcome of an enrollment and flattens it into a string-keyed map for output, leaving
 * out the result payload when the code marks an error.
 */
package vn.ai.trueid.ekyc.models

data class EnrollResult(
        val code: Int = 0, // Mã lỗi. 1 - Thành công. 0 - Lỗi
        val errorMessage: String = "",
        val enrollResult: String = "",
        val rawImage: List<String> = listOf()
) {

    /**
     * A code of zero or below, including the default 0, yields only code and errorMessage; any
     * positive code adds enrollResult and rawImage.
     */
    fun toMap(): Map<String, Any> {
        // CASE === ERROR
        return if (code <= 0) {
            mapOf(
                    "code" to code,
                    "errorMessage" to errorMessage)
        } else {
            mapOf(
                    "code" to code,
                    "errorMessage" to errorMessage,
                    "enrollResult" to enrollResult,
                    "rawImage" to rawImage
            )
        }
    }
}
