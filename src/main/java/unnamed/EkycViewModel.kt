package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.models.NfcResult
import vn.ai.trueid.ekyc.models.VerificationResult
import vng.com.vn.trueid.models.SecurityEx

/**
 * The steps of one TrueIDActivity run: which screen shows, and the one result the NFC listener
 * gets when the run ends (FINISH).
 */
class EkycViewModel : ViewModel() {

    var screens: ArrayList<String> = ArrayList()
    var currentScreen: String = ""
    val screen = MutableLiveData<String>()
    val progress = MutableLiveData<Int>()
    // Set once the listener has had its result, so later completions only finish the screen.
    var finished = false

    /**
     * Leaves the flow: the state is cleared, so the listener gets code 0 ("TrueID SDK close").
     */
    fun start() {
        ScanState.resetState()
        complete()
    }

    fun nextStep() {
        val next = screens.indexOf(currentScreen) + 1
        if (next == screens.size) {
            complete()
        } else {
            currentScreen = screens[next]
            screen.postValue(currentScreen)
        }
    }

    fun onSecurityError(securityEx: SecurityEx) {
        if (screen.value == "FINISH" || AuthenticationID.isDisableSecurity()) return
        ScanState.ekycError = EkycError(securityEx.code, securityEx.toString())
        complete()
    }

    /**
     * Hands the NFC listener the result built from ScanState (its error, or code 0), once.
     */
    fun complete(verificationResult: VerificationResult? = null) {
        verificationResult?.let { ScanState.verificationResult = it }
        if (!finished) {
            finished = true
            AuthenticationID.nfcListener?.completion(NfcResult(ScanState.nfcInfo, null))
        }
        screen.postValue("FINISH")
    }
}
