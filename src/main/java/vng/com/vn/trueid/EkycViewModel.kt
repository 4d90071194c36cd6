/*
 * Drives an eKYC session through an ordered list of screen names, publishing the current one on
 * screenLiveData and ending the session through onCompletion. nextStep walks screenOrder from
 * currentScreen and skips the QR and NFC screens in some sessions. stopEkyc, showErrorDialog and
 * handleSecurityError all lead into onCompletion, which calls the registered listener at most once
 * per view model and then posts "FINISH".
 */
package vng.com.vn.trueid

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.Helpers

class EkycViewModel : ViewModel() {

    /**
     * Set once the listener has been called; onCompletion checks it under a lock, so later
     * completions only post FINISH again.
     */
    var isSendCallback = false
    val screenLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()


    var currentScreen: String = ""
    var screenOrder: ArrayList<String> = ArrayList()


    fun stopEkyc() {
        TrueIdSessionState.stateManager.reset()
        onCompletion(null)
    }

    /**
     * Starting from "" gives indexOf -1, so the first call shows screenOrder[0]; with a duplicated
     * name, indexOf picks its first position. Example: order FRONT, SCANQR, SCANNFC, SELFIE at
     * FRONT with step 3 recurses past both scan screens and posts SELFIE.
     */
    fun nextStep() {
        val index = screenOrder.indexOf(currentScreen)
        val next = index + 1
        Helpers.logError("nextStep arrayScreen.size : $screenOrder.size index:$index  nextStep:$next currScreen:$currentScreen")
        if (next == screenOrder.size) {
            Helpers.logError("nextStep == arrayScreen.size stopEkyc")
            onCompletion(null)
        } else {
            currentScreen = screenOrder.get(next)
            if (TrueIdSessionState.step != 5 && screenOrder.contains("FRONT")) {
                if (currentScreen == "SCANQR") {
                    nextStep()
                    return
                }
                if (currentScreen == "SCANNFC") {
                    nextStep()
                    return
                }
            }


            screenLiveData.postValue(currentScreen)
        }
        TrueIdSessionState.lastError = null
    }

    /** Ends the session on an error the screen can't recover from: the listener gets lastError. */
    fun showErrorDialog() = onCompletion(null)

    fun handleSecurityError(securityEx: SecurityEx) {
        Helpers.logDebug("stateScreen ${screenLiveData.value}")
        if (screenLiveData.value == "FINISH") {
            return
        }
        if (TrueID.isDisableSecurity()) {
            return
        }
        // LOCK_SIMULATOR is reported only when simulator locking is enabled; every other
        // SecurityEx is reported once the earlier checks pass.
        if (securityEx == SecurityEx.LOCK_SIMULATOR && !TrueID.isLockSimulator()) {
            return
        }
        TrueIdSessionState.lastError = TrueError(
            securityEx.code,securityEx.toString()
        )
        onCompletion(null)
    }

    /**
     * A non-null result is stored even after the callback was already sent, and FINISH is posted
     * on every call.
     */
    fun onCompletion(verificationResult: VerificationResult? = null) {
        synchronized(this) {
            verificationResult?.let {
                TrueIdSessionState.verificationResult = it
            }
            if (!isSendCallback) {
                Helpers.logError("Call onCompletion stopEkyc isSendCallback $isSendCallback")

                if (TrueID.isInitListener()) {
                    TrueID.listener?.completion(TrueIdSessionState.verificationResult ?: TrueIdSessionState.buildVerificationResult())
                } else if (TrueID.isInitNFCListener()) {
                    TrueID.nfcListener?.completion(TrueIdSessionState.getNfcResult())
                }
                isSendCallback = true
            }

        }
        screenLiveData.postValue("FINISH")
    }
}
