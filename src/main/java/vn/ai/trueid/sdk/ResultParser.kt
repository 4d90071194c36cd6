package vn.ai.trueid.sdk

import org.json.JSONObject
import timber.log.Timber

open class ResultParser {
    /**
     * The block runs once; its result is parsed as a map, and if that throws other than with the
     * map's own error code, as a JSON object.
     */
    suspend fun <T> safeInvoke(block: suspend () -> T): SdkResult<T> {
        val res = try {
            block.invoke()
        } catch (e: Exception) {
            Timber.e(e)
            return SdkResult.Error(e.message ?: "Có lỗi xảy ra", e)
        }
        try {
            return parseMap(res)
        } catch (e: Exception) {
            // An error code reported in the map is the call's result; any other failure is parsed
            // again below, this time as a JSON object
            if (e is ApiException) return SdkResult.Error(e.message ?: "Có lỗi xảy ra", e)
        }
        try {
            return parseJson(res)
        } catch (e: Exception) {
            Timber.e(e)
            // Fallback text for exceptions that carry no message.
            val message = e.message ?: "Có lỗi xảy ra"
            return SdkResult.Error(message, e)
        }
    }

    fun <T> parseMap(result: T): SdkResult<T> {
        if (result is Map<*, *>) {
            // A non-null errorCode that is not a Double makes this cast throw, which sends the
            // call to the second attempt.
            val errorCode = result["errorCode"] as Double?
            val errorMessage = result["errorMessage"] as String?
            if (errorCode != null && errorCode.toInt() == 0) {
                throw ApiException(errorCode.toInt(), errorMessage ?: "", result)
            }
            return SdkResult.Success(result)
        }
        // Results that are not maps pass through unchanged as Success.
        return SdkResult.Success(result)
    }

    fun <T> parseJson(result: T): SdkResult<T> {
        if (result is JSONObject) {
            val errorCode = result["errorCode"] as Double?
            val errorMessage = result["errorMessage"] as String?
            if (errorCode != null && errorCode.toInt() == 0) {
                throw ApiException(errorCode.toInt(), errorMessage ?: "", result)
            }
            return SdkResult.Success(result)
        }
        // Results that are not JSONObject pass through unchanged as Success.
        return SdkResult.Success(result)
    }

}
