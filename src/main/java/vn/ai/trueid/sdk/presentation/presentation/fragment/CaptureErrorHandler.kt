/*
 * Wraps a liveness callback as an exception handler function that passes each exception to the
 * callback's onError.
 */
package vn.ai.trueid.sdk.presentation.presentation.fragment

import vn.ai.trueid.sdk.LivenessCallback

internal class CaptureErrorHandler(
    private val receiver: LivenessCallback<*>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        receiver.onError(exception)
    }
}
