/*
 * Receives the NfcResult for a TrueID.startNFC call, including its precheck errors.
 */
package vng.com.vn.trueid

import vng.com.vn.trueid.models.NfcResult

interface TrueIDNFCListener {
    fun completion(result: NfcResult)
}
