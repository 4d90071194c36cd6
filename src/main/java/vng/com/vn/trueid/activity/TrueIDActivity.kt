/*
 * Runs an identity-verification flow as a sequence of screens inside one activity. onCreate turns
 * the configured step names into an ordered list of screen keys on EkycViewModel and posts the
 * first key to screenLiveData. Each key the LiveData delivers goes to showFragment, which swaps a
 * fragment into R.id.container, starts the OCR scan or finishes the activity. Lifecycle callbacks
 * report emulator use and leaving the app to the view model as security errors. Activity results
 * and new intents are passed to whichever fragment showFragment last chose.
 */
package vng.com.vn.trueid.activity

import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import vng.com.vn.trueid.BackSideFragment
import vng.com.vn.trueid.DeviceInfo
import vng.com.vn.trueid.EkycViewModel
import vng.com.vn.trueid.FrontCardFragment
import vng.com.vn.trueid.LocaleActivity
import vng.com.vn.trueid.MrzScanFragment
import vng.com.vn.trueid.NfcReadFragment
import vng.com.vn.trueid.NfcScanFragment
import vng.com.vn.trueid.OcrInfoFragment
import vng.com.vn.trueid.QrScanFragment
import vng.com.vn.trueid.R
import vng.com.vn.trueid.ScanListener
import vng.com.vn.trueid.ProgressDialogHelper
import vng.com.vn.trueid.SelfieActiveFragment
import vng.com.vn.trueid.SelfiePassiveFragment
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.TrueIdSessionState
import vng.com.vn.trueid.VerificationHolder
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.Helpers

class TrueIDActivity : LocaleActivity() {
    /**
     * Holds the fragment showFragment last chose; SCAN, FINISH and unknown keys leave it
     * unchanged, so it can still point at the previous step's fragment while those run.
     */
    private var currentFragment: Fragment? = null
    /**
     * Computed by EmulatorCheck on first read in onResume, then reused for the rest of this
     * activity instance.
     */
    private val isEmulator by lazy(EmulatorCheck)
    lateinit var viewModel: EkycViewModel
    companion object {
        /**
         * Maps one screen key to an action, then re-commits currentFragment into the container; a
         * null or unmatched key only re-commits the fragment already held.
         */
        private fun showFragment(activity: TrueIDActivity, screen: String?) {
            when (screen) {
                "SCAN" -> {
                    ProgressDialogHelper.show(activity)
                    // The scan's outcome leaves this screen through the view model's onCompletion,
                    // not through a fragment.
                    VerificationHolder.controller.startOcr(object :
                        ScanListener {
                        override fun onCompletion(result: VerificationResult) {
                            Helpers.logError("Call ScanUtils onCompletion")
                            activity.viewModel.onCompletion(result)
                        }

                        override fun onError(error: TrueError) {
                            // The scan has no screen to try again from, so every error ends it:
                            // the error is kept in session state and completion is signalled
                            // with a null result.
                            TrueIdSessionState.lastError = error
                            activity.viewModel.onCompletion(null)
                        }
                    }, null)

                }
                "SELIFE" -> {
                    // The same SELIFE key opens one of two selfie fragments, chosen by
                    // TrueID.isSelfieActive.
                    activity.currentFragment =
                        if (TrueID.isSelfieActive()) {
                            SelfieActiveFragment()
                        } else {
                            SelfiePassiveFragment()
                        }

                }
                "EDITOCR" -> {
                    activity.currentFragment = OcrInfoFragment()
                }

                "FRONT" -> {
                    activity.currentFragment = FrontCardFragment()
                }

                "BACK" -> {
                    activity.currentFragment = BackSideFragment()
                }
                "SCANNFC" -> {
                    activity.currentFragment = NfcReadFragment()
                }
                "SCANMRZ" -> activity.currentFragment = MrzScanFragment()
                "SCANQR" -> activity.currentFragment = QrScanFragment()
                "FINISH" -> {
                    // finish() does not return from this method, so the replace below still runs
                    // with the last fragment held.
                    activity.finish()
                }
            }
            activity.currentFragment?.let {
                // Allowing state loss keeps the commit from throwing if a screen key arrives after
                // the activity's state was saved.
                activity.supportFragmentManager.beginTransaction().replace(R.id.container, it)
                    .commitAllowingStateLoss()
            }
        }

        fun onPhaseChanged(activity: TrueIDActivity, phase: Int?) {
            // Progress phases are observed but not shown on this screen.
        }
    }

    /**
     * The view model survives configuration changes, so the screen order and current screen are
     * reset and rebuilt from configuration on every creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trueid_activity)
        val factory = ViewModelProvider(this)
        viewModel = factory.get(EkycViewModel::class.java)
        viewModel.screenOrder.clear()
        viewModel.currentScreen = ""
        val screenArray = arrayListOf<String>()

        // Used when configUI has no stepVerification key or its value is empty; a parsed array
        // replaces it entirely rather than adding to it.
        var stepVerificationArr = arrayOf("FRONT", "BACK" ,"SELFIE")

        if(TrueID.configUI.has("stepVerification")){
            val steps = TrueID.configUI.getString("stepVerification")
            if(steps != null && steps.isNotEmpty())
                stepVerificationArr = GsonBuilder().create().fromJson<Array<String>>(TrueID.configUI.getString("stepVerification"), object : TypeToken<Array<String>>() {}.type)
        }

        // Keeps the configured order, drops duplicates and unknown names, and renames SELFIE to
        // the SELIFE key showFragment expects. Example: ["SELFIE","FRONT","FRONT","SCANQR"] gives
        // [SELIFE, FRONT, SCANQR].
        for(step in stepVerificationArr){
            when{
                step == "FRONT" && !screenArray.contains("FRONT") ->{
                    screenArray.add("FRONT")
                }
                step == "BACK" && !screenArray.contains("BACK") ->{
                    screenArray.add("BACK")
                }
                step == "SELFIE" && !screenArray.contains("SELIFE") ->{
                    screenArray.add("SELIFE")
                }
                step == "SCANQR" && !screenArray.contains("SCANQR") ->{
                    screenArray.add("SCANQR")
                }
                step == "SCANMRZ" && !screenArray.contains("SCANMRZ") ->{
                    screenArray.add("SCANMRZ")
                }
                step == "SCANNFC" && !screenArray.contains("SCANNFC") ->{
                    // SCANNFC is kept only when the system reports a default NFC adapter;
                    // otherwise the step is silently dropped.
                    val nfcManager = Helpers.getActivity().getSystemService(Context.NFC_SERVICE) as NfcManager
                    val nfcAdapter = nfcManager.defaultAdapter
                    if(nfcAdapter != null) screenArray.add("SCANNFC")
                }
            }
        }

        // The OCR review or scan step is appended after all configured steps, not directly after
        // FRONT. Example: [SELIFE, FRONT, SCANQR] becomes [SELIFE, FRONT, SCANQR, EDITOCR] when
        // OCR editing is allowed.
        if (screenArray.contains("FRONT")) {
            screenArray.add(if (TrueID.isAllowEditOcr()) "EDITOCR" else "SCAN")
        }

        viewModel.screenOrder = screenArray
        // Reset along with the screen order, so each creation starts with the flag cleared.
        viewModel.isSendCallback = false
        if (viewModel.screenOrder.isEmpty()) {
            // No recognised step is left (only SCANNFC on a device without NFC, or only unknown
            // names): there is no first screen, and nextStep ends the session at once, as after a
            // last step. The FINISH it posts reaches the observer registered below.
            viewModel.nextStep()
        } else {
            viewModel.currentScreen = viewModel.screenOrder[0]
            // postValue delivers later, and LiveData hands its latest value to the observer
            // registered below once the activity is started, so the first screen still shows.
            viewModel.screenLiveData.postValue(viewModel.screenOrder[0])
        }

        viewModel.screenLiveData.observe(this) {
            showFragment(this, it)
        }

        viewModel.progressLiveData.observe(this) {
            onPhaseChanged(this, it)
        }

    }

    override fun onResume() {
        Helpers.logDebug("Activity onResume onResume")
        super.onResume()
        // Checked on every resume, so an emulator is reported each time the activity comes back to
        // the foreground.
        if (isEmulator) {
            viewModel.handleSecurityError(SecurityEx.LOCK_SIMULATOR)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Helpers.logDebug("requestCode : $requestCode resultCode : $resultCode data : $data")
        // Only the fragment held in currentFragment receives the result; other fragments in the
        // container get nothing from here.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called, so back does not close the activity by default; stopping the session is
     * left to stopEkyc, and on API 29 alone the activity also finishes after its transition.
     */
    override fun onBackPressed() {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            finishAfterTransition()
        }

        viewModel.stopEkyc()

    }

    override fun onDestroy() {
        Helpers.logError("Activity onDestroy onDestroy")
        // Stops the TrueID session whenever this activity is destroyed, including on configuration
        // changes.
        TrueID.selfStop()
        System.gc()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {

        Helpers.logDebug("Activity onNewIntent ")
        super.onNewIntent(intent)
        // Only an NfcScanFragment receives the new intent; any other current fragment ignores it.
        currentFragment?.let {
            if (it is NfcScanFragment) {
                it.handleNewIntent(intent)
            }
        }

    }

    override fun onPause() {
        Helpers.logDebug("Activity onPause onPause")
        super.onPause()
        // Unless security is disabled, any pause is reported as SWITCH_APP, except while the
        // current fragment is an NfcScanFragment, OcrInfoFragment or SelfieActiveFragment. The
        // returns inside the inline let leave onPause itself.
        if (!TrueID.isDisableSecurity()) {
            currentFragment?.let {
                if (it is NfcScanFragment) {
                    Helpers.logDebug("Stop Security for NFC")
                    return
                }

                if (it is OcrInfoFragment) {
                    Helpers.logDebug("Stop Security for OCR")
                    return
                }

                if (it is SelfieActiveFragment) {
                    Helpers.logDebug("Stop Security for Selfie Active")
                    return
                }
            }
            viewModel.handleSecurityError(SecurityEx.SWITCH_APP)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
    }

    /**
     * Returns true if any one clause matches. Because && binds tighter than ||, the
     * QC_Reference_Phone board only counts for manufacturers other than vivo, Xiaomi and samsung.
     * A Build.HOST starting with "Build" counts for any manufacturer but Sony and samsung. The
     * qemu properties count only when read as "1", and "0" is used when they are absent.
     */
    private object EmulatorCheck : Function0<Boolean> {
        override fun invoke(): Boolean {
            return (Build.MANUFACTURER == "Google" && Build.BRAND == "google" && ((Build.FINGERPRINT.startsWith(
                    "google/sdk_gphone_"
                )
                        && Build.FINGERPRINT.endsWith(":user/release-keys")
                        && Build.PRODUCT.startsWith("sdk_gphone_") && Build.MODEL.startsWith("sdk_gphone_"))
                        || (Build.FINGERPRINT.startsWith("google/sdk_gphone64_")
                        && (Build.FINGERPRINT.endsWith(":userdebug/dev-keys") || Build.FINGERPRINT.endsWith(
                    ":user/release-keys"
                ))
                        && Build.PRODUCT.startsWith("sdk_gphone64_")
                        && Build.MODEL.startsWith("sdk_gphone64_"))))
                        || Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || "QC_Reference_Phone".equals(Build.BOARD, true) && !Build.MANUFACTURER.equals("vivo", true) && !Build.MANUFACTURER.equals("Xiaomi", true) && !Build.MANUFACTURER.equals("samsung", true)
                        || Build.MANUFACTURER.contains("Genymotion")
                        || (!Build.MANUFACTURER.equals("Sony", true)
                        && !Build.MANUFACTURER.equals("samsung",true)
                        && Build.HOST.startsWith("Build"))
                        || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                        || "google_sdk" == Build.PRODUCT
                        || DeviceInfo.NfcHelper.SystemPropertyReader
                        .getProperty("ro.kernel.qemu", "0") == ("1")
                        || DeviceInfo.NfcHelper.SystemPropertyReader
                        .getProperty("ro.boot.qemu", "0") == ("1")
        }
    }
}
