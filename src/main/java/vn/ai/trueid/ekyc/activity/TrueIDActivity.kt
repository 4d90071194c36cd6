/*
 * Hosts a verification flow as a sequence of named screens that an EkycViewModel holds and
 * advances. onCreate builds the screen list from the theme's stepVerification setting, or from a
 * default of QR then NFC, and posts the first name. The activity watches the view model's screen
 * LiveData and swaps the matching fragment into its container. It also passes activity results and
 * NFC intents to the current fragment. The lifecycle callbacks raise security errors on emulators
 * and when the app is paused.
 */
package vn.ai.trueid.ekyc.activity

import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import unnamed.CameraBaseFragment
import unnamed.CameraQrFragment
import unnamed.EkycViewModel
import unnamed.NfcIntentReceiver
import unnamed.NfcReadFragment
import unnamed.NfcScanFragment
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers
import vng.com.vn.trueid.models.SecurityEx

class TrueIDActivity : BaseActivity() {

    private lateinit var viewModel: EkycViewModel

    private var currentFragment: Fragment? = null

    /**
     * Evaluated once per activity instance. Any single matching rule flags the device, and only
     * the first rule needs several properties to match together.
     */
    private val isEmulator by lazy {
        val fingerprint = Build.FINGERPRINT
        when {
            fingerprint.startsWith("google/sdk_gphone_") &&
                    fingerprint.endsWith(":user/release-keys") &&
                    Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_") &&
                    Build.BRAND == "google" && Build.MODEL.startsWith("sdk_gphone_") -> true
            fingerprint.startsWith("generic") -> true
            fingerprint.startsWith("unknown") -> true
            Build.MODEL.contains("google_sdk") -> true
            Build.MODEL.contains("Emulator") -> true
            Build.MODEL.contains("Android SDK built for x86") -> true
            Build.BOARD == "QC_Reference_Phone" && !Build.MANUFACTURER.equals("Xiaomi", true) -> true
            Build.MANUFACTURER.contains("Genymotion") -> true
            Build.HOST.startsWith("Build") -> true
            Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") -> true
            "google_sdk" == Build.PRODUCT -> true
            else -> false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        Helpers.logDebug("requestCode : $requestCode resultCode : $resultCode data : $result")
        // Results reach only the fragment this activity last set, not every fragment in the
        // manager.
        currentFragment?.onActivityResult(requestCode, resultCode, result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.authen_activity)

        viewModel = ViewModelProvider(this)[EkycViewModel::class.java]

        // ViewModelProvider returns the same view model when the activity is recreated, so the old
        // list and screen are cleared first. Without this, rebuilding would add to stale state.
        viewModel.screens.clear()
        viewModel.currentScreen = ""

        val screens: ArrayList<String> = ArrayList()

        // Used when the theme has no stepVerification key or its value is empty.
        var configuredScreens = arrayOf("SCANQR", "SCANNFC")
        if (AuthenticationID.uiConfigTheme.has("stepVerification")) {
            if (!AuthenticationID.uiConfigTheme.getString("stepVerification").isNullOrEmpty()) {
                val gson = GsonBuilder().create()
                // Expects a JSON array of names. For example, "[\"FRONT\",\"SELFIE\"]" gives FRONT
                // and SELFIE. Text that is not valid JSON makes Gson throw here.
                configuredScreens = gson.fromJson(AuthenticationID.uiConfigTheme.getString("stepVerification"), object : TypeToken<Array<String>>() {}.type)
            }
        }

        // Keeps the configured order, drops repeats and ignores unknown names. For example,
        // [SCANQR, SCANQR, SELFIE, XYZ] becomes [SCANQR, SELIFE]. SELFIE is stored under the name
        // SELIFE.
        configuredScreens.forEach { screen ->
            if (screen == "FRONT" && !screens.contains("FRONT")) {
                screens.add("FRONT")
            } else if (screen == "BACK" && !screens.contains("BACK")) {
                screens.add("BACK")
            } else if (screen == "SELFIE" && !screens.contains("SELIFE")) {
                screens.add("SELIFE")
            } else if (screen == "SCANQR" && !screens.contains("SCANQR")) {
                screens.add("SCANQR")
            } else if (screen == "SCANMRZ" && !screens.contains("SCANMRZ")) {
                screens.add("SCANMRZ")
            } else if (screen == "SCANNFC" && !screens.contains("SCANNFC")) {
                val manager =
                    Helpers.activity.getSystemService(Context.NFC_SERVICE) as NfcManager

                // NFC step is only offered when the device has an NFC adapter
                if (manager.defaultAdapter != null) {
                    screens.add("SCANNFC")
                }
            }
        }

        viewModel.screens = screens
        // A config of only SCANNFC on a device without NFC, or of only unknown names, leaves the
        // list empty: the flow then ends at once, and the listener hears it.
        viewModel.currentScreen = viewModel.screens.firstOrNull() ?: "FINISH"
        // LiveData gives its latest value to an observer once the activity is started. So the
        // observer registered below still receives this first screen.
        viewModel.screen.postValue(viewModel.currentScreen)
        viewModel.finished = false
        if (viewModel.screens.isEmpty()) viewModel.complete()

        // Each screen name the view model posts is routed to showScreen.
        viewModel.screen.observe(this) { showScreen(this, it) }

        viewModel.progress.observe(this) { onCounterChanged(this, it) }

    }

    override fun onDestroy() {
        Helpers.logError("Activity onDestroy onDestroy")
        // Runs on every destroy, which includes recreation after a configuration change.
        AuthenticationID.selfStop()
        System.gc()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        Helpers.logDebug("Activity onNewIntent ")
        super.onNewIntent(intent)
        // Tag intents are forwarded only while the current fragment is an NfcScanFragment.
        if (currentFragment is NfcScanFragment) {
            (currentFragment as NfcIntentReceiver).onReadTag(intent)
        }

    }

    override fun onBackPressed() {
        // The default back handling is never called. On Android 10 alone, the activity is also
        // finished, and in every case control goes to viewModel.start().
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            this.finishAfterTransition()
        }
        viewModel.start()
    }

    override fun onPause() {
        Helpers.logDebug("Activity onPause onPause")
        super.onPause()
        // Leaving the app during a secured flow reports SWITCH_APP. The exception is while an
        // NfcScanFragment is shown.
        if (CameraBaseFragment.isSecurityRequired(this)) {
            if (currentFragment is NfcScanFragment) {
                Helpers.logDebug("Stop Security for NFC")
                return
            }
            viewModel.onSecurityError(SecurityEx.SWITCH_APP)
        }
    }

    override fun onResume() {
        Helpers.logDebug("Activity onResume onResume")
        super.onResume()
        // Checked on every resume, so an emulator is reported each time the activity returns to
        // the foreground.
        if (isEmulator) viewModel.onSecurityError(SecurityEx.LOCK_SIMULATOR)
    }

    // Progress updates need no handling here.
    private fun onCounterChanged(self: TrueIDActivity, value: Int?) {
    }

    private fun showScreen(self: TrueIDActivity, value: String?) {
        if (value != null) {
            // FINISH closes the activity. SCANNFC and SCANQR each get a new fragment. Any other
            // name keeps the fragment already set.
            when (value) {
                "FINISH" -> {
                    self.finish()
                }
                "SCANNFC" -> {
                    self.currentFragment = NfcReadFragment()
                }
                "SCANQR" -> {
                    self.currentFragment = CameraQrFragment()
                }
                else -> {
                }
            }
        }
        // The fragment is replaced again after every posted name, even when it did not change.
        // commitAllowingStateLoss lets this commit run after the state is saved, where a plain
        // commit would throw.
        if (self.currentFragment != null) {
            self.supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, self.currentFragment!!)
                .commitAllowingStateLoss()
        }
    }
}
