package vng.com.vn.trueid

import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult

/** Receives the outcome of the final submission (VerificationHolder.VerificationFlow). */
interface ScanListener {
    fun onCompletion(result: VerificationResult)
    fun onError(error: TrueError)
}
