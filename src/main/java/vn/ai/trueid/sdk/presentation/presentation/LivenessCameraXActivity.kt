/*
 * Hosts the liveness flow: it sets up shared application state, refuses to run on emulators,
 * applies the requested language, and then shows either a camera-permission screen or the camera
 * screen. On create it first stores the application in AppHolder and SdkContainer. It then checks
 * the emulator heuristics, sends an error to the result channel and stops if they match, and
 * otherwise sets the locale when the language is "vi" or "en". Fragments are added only on a fresh
 * start. The permission fragment calls back through onResult, and a system permission result with
 * this activity's request code is handled directly. Errors are reported through the channel from
 * AppHolder.container.
 */
package vn.ai.trueid.sdk.presentation.presentation

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.util.Locale

import vn.ai.trueid.sdk.AppHolder
import vn.ai.trueid.sdk.LivenessCallback
import vn.ai.trueid.sdk.PhotoResultDomain
import vn.ai.trueid.sdk.R
import vn.ai.trueid.sdk.SdkContainer
import vn.ai.trueid.sdk.databinding.LivenessCameraxActivityBinding
import vn.ai.trueid.sdk.domain.model.exceptions.LivenessCameraXException
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_LANGUAGE_SETTINGS
import vn.ai.trueid.sdk.presentation.presentation.fragment.CameraXFragment
import vn.ai.trueid.sdk.presentation.presentation.fragment.PermissionFragment

internal class LivenessCameraXActivity : AppCompatActivity(),
    PermissionFragment.PermissionCallback {

    /**
     * Only a permission result carrying this code is acted on in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1001

    // Heuristics on build properties that identify emulators
    private val isEmulator: Boolean by lazy {
        // This is evaluated once, on first access. The first group needs every Google-emulator
        // property to match together. Each later clause matches on its own, except the
        // reference-board clause, which also requires the manufacturer not to be vivo, Xiaomi or
        // samsung.
        Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_") && Build.BRAND == "google"
                && Build.MODEL.startsWith("sdk_gphone_")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD == "QC_Reference_Phone" && !Build.MANUFACTURER.equals("vivo", true)
                && !Build.MANUFACTURER.equals("Xiaomi", true)
                && !Build.MANUFACTURER.equals("samsung", true)
                || Build.MANUFACTURER.contains("Genymotion") || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT
    }

    private val language: String by lazy {
        // Falls back to "en" only when the extra is missing or null. An empty string passes
        // through and is then skipped by the check in onCreate.
        intent?.extras?.getString(EXTRAS_LIVENESS_LANGUAGE_SETTINGS) ?: kotlin.run { "en" }
    }

    /**
     * Built on first use by AppHolder.container. onCreate assigns the application before any path
     * calls getResultChannel.
     */
    private val mResultChannel: LivenessCallback<PhotoResultDomain> by lazy {
        AppHolder.container.createResultCallback()
    }

    fun getResultChannel(): LivenessCallback<PhotoResultDomain> {
        return mResultChannel
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LivenessCameraxActivityBinding.inflate(
            layoutInflater
        ).apply {
            setContentView(root)
            // Each object's application field is written while holding that object's monitor,
            // before anything below reaches AppHolder.container.
            synchronized(AppHolder) {
                AppHolder.application = application
            }
            synchronized(SdkContainer) {
                SdkContainer.application = application
            }
            // On an emulator the layout is shown but no fragment is added. The error goes to the
            // result channel.
            if (isEmulator) {
                // Returning here leaves the inflated layout on screen with no fragment in it.
                getResultChannel().onError(LivenessCameraXException.UserRunEmulatorException())
                return
            }
            /**
             * Set language
             */
            if (language.isNotEmpty() &&
                (
                    language == "vi" ||
                        language == "en"
                    )
            ) {
                // Any other value, for example "fr", leaves Constants.LANGUAGES_TYPE and both
                // configurations unchanged.
                Constants.LANGUAGES_TYPE = language
                // The same locale is applied to the application's resources and to the activity's
                // own resources. This way text loaded through either context uses the chosen
                // language, for example Locale("vi") for "vi".
                application.applicationContext.resources.let {
                    /*..Update by Locale*/
                    val newPreferredLocale = Locale(language)
                    val appConf = Configuration(it.configuration)
                    appConf.setLocale(newPreferredLocale)
                    it.updateConfiguration(appConf, it.displayMetrics)

                    /*..Update by Locale*/
                    val activityConf = Configuration(resources.configuration)
                    activityConf.setLocale(newPreferredLocale)
                    resources.updateConfiguration(activityConf, resources.displayMetrics)
                }
            }

            // A recreated activity gets its fragments back from the saved state.
            if (savedInstanceState != null) return
            // Without camera permission, the permission screen is shown first, and the camera
            // screen is added only after a grant.
            if (ContextCompat.checkSelfPermission(
                    this@LivenessCameraXActivity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request permission using permission fragment
                PermissionFragment().also { permissionFragment ->
                    permissionFragment.arguments = Bundle()
                    // The fragment reports its outcome through onResult on this activity.
                    permissionFragment.listener = this@LivenessCameraXActivity
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fragmentContainer, permissionFragment)
                        .commit()
                }
            } else {
                showCameraFragment()
            }
        }
    }

    /**
     * Null and false are both treated as not granted and add nothing.
     */
    override fun onResult(isGranted: Boolean?) {
        // A refusal has been reported to the result channel by the permission screen.
        if (isGranted == true) {
            showCameraFragment()
        }
    }

    /**
     * The camera fragment is added into the same container, so a permission fragment that is
     * already there stays in the fragment manager.
     */
    fun showCameraFragment() {
        CameraXFragment().also { camera ->
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, camera)
                .commit()
        }
    }

    /**
     * Super is not called, so the back key does not close the flow.
     */
    override fun onBackPressed() {
        // Not allow to back
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as happens when the request is interrupted, counts as a refusal
        // and sends UserCanceledException.
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraFragment()
            } else {
                getResultChannel().onError(LivenessCameraXException.UserCanceledException())
            }
        }
    }
}
