/*
 * Carries the basic fields read from a card over NFC, all defaulting to empty strings, and
 * converts them into a map keyed by the property names.
 */
package vn.ai.trueid.ekyc.models

/**
 * Data Class representing NFC Basic Information.
 */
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
     * Every property except mrz is copied under its own name, so the map has 17 entries and never
     * includes mrz; faceImage is the only nullable field, which is why the value type is Any?.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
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
                "faceImage" to faceImage
        )
    }
}
