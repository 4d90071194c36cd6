/*
 * Wraps an outcome as Success with data or as Error with a message and exception; toString shows
 * the exception, not the message.
 */
package vn.ai.trueid.sdk

sealed class SdkResult<out R> {
    data class Success<out T>(val data: T) : SdkResult<T>()
    data class Error(val message: String?, val exception: Exception) : SdkResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
