/*
 * Another VerificationResult callback whose invocation does nothing at all.
 */
package vng.com.vn.trueid

import vng.com.vn.trueid.models.VerificationResult

internal object ResultIgnoringCallback : (VerificationResult) -> Unit {
    override fun invoke(result: VerificationResult) = Unit
}
