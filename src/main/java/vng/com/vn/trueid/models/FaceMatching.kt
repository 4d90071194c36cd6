/*
 * Holds a face-match verdict with similarity and confidence scores; toMap renames confidence_level
 * to the key confidenceLevel.
 */
package vng.com.vn.trueid.models

data class FaceMatching(var matched: Boolean, var similarity: Double, var confidence_level: Double) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "matched" to matched,
            "similarity" to similarity,
            "confidenceLevel" to confidence_level
        )
    }
}
