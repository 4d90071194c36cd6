package vn.ai.trueid.sdk.presentation.domain.model

import com.google.gson.Gson

/**
 * The liveness server's answer: result 1 passes; 0 and -1 to -5 fail, each with its own text.
 */
data class LivenessResponse(
    val result: Int? = null,
    val message: String? = null
) {
    fun toJson(): String = Gson().toJson(this)
}
