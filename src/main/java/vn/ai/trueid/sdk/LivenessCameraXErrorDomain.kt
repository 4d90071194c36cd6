/*
 * Holds a failure's message, its cause text and the exception behind it.
 */
package vn.ai.trueid.sdk

data class LivenessCameraXErrorDomain(
    val message: String,
    val cause: String,
    val exception: Exception
)
