/*
 * Turns failed-request exceptions into the view model's error message, hiding loading and using up
 * one retry.
 */
package vn.ai.trueid.sdk

import android.os.Handler
import retrofit2.HttpException

internal fun LivenessViewModel.setErrorMessage(e: Exception) {
    hideLoading()
    limitTryAgain = limitTryAgain!! - 1
    // HTTP errors show the raw error body; unknown exceptions show NetworkError.
    errorMessage.value = when (e) {
        is HttpException -> e.response()?.errorBody()?.charStream()?.readText()
        is ApiException -> e.response.toString()
        else -> "NetworkError"
    }
}

// Shows the error message after a short delay.
internal fun LivenessViewModel.scheduleErrorMessage(e: Exception): Boolean {
    // Returns true when the delayed call was queued on this thread's Looper.
    return Handler().postDelayed({
        setErrorMessage(e)
    }, 400)
}
