package vng.com.vn.trueid

import vng.com.vn.trueid.models.VerificationResult

/**
 * The host's callback for TrueID.start: completion gets the session's result, or the error result
 * when the session is refused or closed.
 */
interface TrueIDListener {
    fun completion(result: VerificationResult)
}
