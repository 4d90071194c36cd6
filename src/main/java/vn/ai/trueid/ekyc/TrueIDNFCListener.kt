/*
 * Callback that receives the NFC result through completion, possibly null.
 */
package vn.ai.trueid.ekyc

import vn.ai.trueid.ekyc.models.NfcResult

interface TrueIDNFCListener {
    fun completion(response: NfcResult?)
}
