/*
 * Bundles one detection check's name, message, type and pass flag, and flattens them into a
 * string-keyed map.
 */
package vng.com.vn.trueid.models

data class CheckingRecord(val name: String,
                          val message: String,
                          val type: DetectionType,
                          val status: Boolean){

    fun toMap(): Map<String, Any> {
        return mapOf("name" to name,
                     "message" to message,
                     "type" to type.ordinal,
                     "status" to status)

    }
}
