/*
 * Reports NFC hardware presence and state through the platform NfcManager. isNfcAvailable only
 * checks that an adapter exists. checkNfcEnabled also checks that the adapter is enabled and, when
 * isTrigger is true, shows an AlertDialogManager alert saying why NFC cannot be used.
 */
package unnamed

import android.content.Context
import android.nfc.NfcManager
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers

class NfcChecker {

    companion object {
        fun isNfcAvailable(): Boolean {
            // Uses Helpers.activity rather than a passed context, so that activity must be set
            // before this is called.
            val nfcManager = Helpers.activity.getSystemService(Context.NFC_SERVICE) as NfcManager
            val nfcAdapter = nfcManager.defaultAdapter

            return nfcAdapter != null
        }

        /**
         * Returns true only when an adapter exists and is enabled. A missing adapter and a
         * disabled one both return false, each with its own message.
         */
        fun checkNfcEnabled(
            isTrigger: Boolean, context: Context, onNegative: android.view.View.OnClickListener? = null,
            onPositive: android.view.View.OnClickListener? = null
        ): Boolean {
            val nfcManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
            val nfcAdapter = nfcManager.defaultAdapter

            // Check if the NFC is enabled
            if (nfcAdapter != null && nfcAdapter.isEnabled) {
                Helpers.logDebug("defaultAdapter != null && defaultAdapter.isEnabled")
                return true
            }
            // Show dialog 404
            if (nfcAdapter == null) {
                if (isTrigger) {
                    Helpers.logDebug("defaultAdapter == null")
                    val isDialogActive =
                        AlertDialogManager.dialog?.isShowing == true
                    // The dialog is skipped while another AlertDialogManager dialog is showing, so
                    // repeated calls do not stack them.
                    if (!isDialogActive) {
                        AlertDialogManager.show(
                            context, context.resources.getString(R.string.true_nfc_404), onNegative, null
                        )
                    }
                }
                return false
            }
            if (isTrigger) {
                Helpers.logDebug("true_nfc_off")
                val isDialogActive = AlertDialogManager.dialog?.isShowing == true
                if (!isDialogActive) {
                    AlertDialogManager.show(
                        context, context.resources.getString(R.string.true_nfc_off),
                        onNegative, onPositive
                    )
                }
            }
            return false
        }
    }
}
