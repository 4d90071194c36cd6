/*
 * Carries identity-card fields read over NFC as strings that default to empty, and flattens them
 * into a map keyed by field name for the caller.
 */
package vng.com.vn.trueid.models

data class NfcInfo(
        val mrz: String = "",
        val cardNumber: String = "",
        val dateOfBirth: String = "",
        val issueDate: String = "",
        val previousNumber: String = "",
        val name: String = "",
        val sex: String = "",
        val nationality: String = "",
        val nation: String = "",
        val religion: String = "",
        val hometown: String = "",
        val address: String = "",
        val character: String = "",
        val expiredDate: String = "",
        val fatherName: String = "",
        val motherName: String = "",
        val partnerName: String = "",
        val faceImage: String? = ""
) {
    /**
     * The map keeps every field except mrz under its own name; faceImage is the only value that
     * may be null, so consumers must allow a null entry.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "cardNumber" to cardNumber,
        "dateOfBirth" to dateOfBirth,
        "issueDate" to issueDate,
        "previousNumber" to previousNumber,
        "name" to name,
        "sex" to sex,
        "nationality" to nationality,
        "nation" to nation,
        "religion" to religion,
        "hometown" to hometown,
        "address" to address,
        "character" to character,
        "expiredDate" to expiredDate,
        "fatherName" to fatherName,
        "motherName" to motherName,
        "partnerName" to partnerName,
        "faceImage" to faceImage,
    )
}
