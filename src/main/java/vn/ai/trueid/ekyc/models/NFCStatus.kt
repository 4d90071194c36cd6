/*
 * Lists the NFC outcomes, each tied to a fixed integer state from 0 to 3.
 */
package vn.ai.trueid.ekyc.models

enum class NFCStatus(val state: Int) {
    IGNORED(0),
    SUCCESS(1),
    FAKE_DETECTED(2),
    DECRYPTION_FAILED(3)
}
