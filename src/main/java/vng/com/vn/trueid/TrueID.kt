/*
 * Holds the SDK's process-wide state in a companion object and launches TrueIDActivity. A
 * configure overload must run first: it validates ConfigInfo, initializes Helpers, clears any
 * stored access token, then stores the UI JSON, token, request ID and header JSON. start and
 * startNFC check that init flag and a busy flag, run NFC prechecks, set one of the two listeners
 * while clearing the other, and open the activity. selfStop clears the busy flag so another
 * session can begin. The small getters read feature switches from configUI and configLiveness,
 * each with a fixed default when its key is missing.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import android.preference.PreferenceManager
import android.util.Log
import android.view.ContextThemeWrapper
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import vng.com.vn.trueid.activity.TrueIDActivity
import vng.com.vn.trueid.models.ConfigInfo
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

class TrueID {
    companion object {
        internal var isTablet = false
        internal var listener: TrueIDListener? = null
        internal var nfcListener: TrueIDNFCListener? = null
        internal lateinit var configInfo: ConfigInfo

        internal lateinit var accessToken: String
        private var requestID: String? = null

        /**
         * Busy flag, set when a session launches and cleared only by selfStop; while it is true,
         * start and startNFC return without doing anything.
         */
        private var isStartEkyc = false
        /**
         * Becomes true only when Helpers.initialize succeeds on a valid config; a rejected config
         * leaves the previous value unchanged.
         */
        private var isInit = false

        /**
         * Starts as an empty object, so every getter reading it returns its default until a
         * populated object is assigned.
         */
        var configLiveness = JSONObject("{}")
        var configUI = JSONObject("{}")
        var configHeader = JSONObject("{}")


        @JvmStatic
        fun configure(activity: Activity, _configInfo: ConfigInfo) {
            // Runs before validation, so it is refreshed even when the config is rejected.
            isTablet = activity.resources.getBoolean(R.bool.isTablet)
            if (validConfig(_configInfo)) {
                // Locks on the companion so concurrent configure calls cannot interleave
                // initialization with the token cleanup below.
                synchronized(this) {
                    try {
                        Helpers.initialize(activity)
                        isInit = true
                    } catch (e: UnsatisfiedLinkError) {
                        isInit = false
                        e.printStackTrace()
                    } finally {
                        if(isInit) {
                            //clean old token
                            Helpers.getPrefs().edit().let {
                                // Removes the saved token and, below, the in-memory cache, so a
                                // new configuration starts without a token from the previous one.
                                it.remove("ACCESS_TOKEN")
                                it.apply()
                                it.commit()
                            }

                            TrueIdApi.AccessToken.cached = null
                            configInfo = _configInfo
                        }
                    }
                }
            }
            // Because isInit survives a rejected config, this can log "Init DONE" from an earlier
            // successful call.
            Helpers.logDebug(if (isInit) "Init DONE" else "Init FAIL")
        }

        @JvmStatic
        fun setLanguage(activity: Activity, language: String) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().let {
                // Writes to the app's default SharedPreferences, not to Helpers.getPrefs(), under
                // this fixed key.
                it.putString("Locale.Helper.Selected.Language", language ?: "en")
                it.apply()
                it.commit()
            }
        }

        @JvmStatic
        fun start(activity: Activity, listener: TrueIDListener) {
            Log.e("TrueID", "Build Info # TrueID_VERSION : 2.2.15 TrueID_BUILD_DATE : 24072422")
            // Requires a completed configure and no running session.
            if (isInit && !isStartEkyc) {
                // The NFC precheck runs only when the skip option is off and the step list
                // includes SCANNFC. With the default step list, it is skipped.
                if (!isShowSkipNFC() && containsStep("SCANNFC")) {
                    val error = if (!DeviceInfo.NfcHelper.isNfcAvailable()) {
                        TrueError(102)
                    } else if (!DeviceInfo.NfcHelper.checkNfc(false, activity, null)) {
                        TrueError(103)
                    } else {
                        null
                    }

                    if (error != null) {
                        // The error goes synchronously to the caller's listener. isStartEkyc stays
                        // false, so start can be called again once NFC is fixed.
                        TrueIdSessionState.buildVerificationResult().let {
                            it.code = error.code
                            it.errorMesssage = error.message
                            listener.completion(it)
                        }
                        return
                    }
                }

                // Mark the session busy before launching, and clear the NFC listener so that only
                // the verification listener receives results.
                isStartEkyc = true
                TrueIdSessionState.stateManager.reset()
                nfcListener = null
                Companion.listener = listener


                // The request ID, if one was configured, is handed to the API layer before the
                // activity starts.
                if (requestIDInitialized())
                    TrueIdApi.actions.addRequestId(requestID!!)

                val intent = Intent(activity, TrueIDActivity::class.java)
                activity.startActivity(intent)
            } else if (!isInit) {
                AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AlertDialog))
                    .setMessage(R.string.true_need_configure)
                    .setCancelable(true).show()
            }

        }

        // Steps come from the "stepVerification" JSON array in the UI config, with a default flow otherwise
        private fun containsStep(stepContain: String): Boolean {
            // Example: stepVerification "[\"FRONT\",\"SCANNFC\"]" replaces this default list, and
            // containsStep("SCANNFC") then returns true.
            var steps = arrayOf("FRONT", "BACK", "SELFIE")
            if (configUI.has("stepVerification") && !configUI.getString("stepVerification").isNullOrEmpty()) {
                steps = GsonBuilder().create().fromJson(
                    configUI.getString("stepVerification"),
                    object : TypeToken<Array<String>>() {}.type
                )
            }
            return steps.contains(stepContain)
        }

        @JvmStatic
        fun configure(
            activity: Activity,
            configInfo: ConfigInfo,
            uiConfig: String? = null
        ) {
            Log.d("TrueID", "configure constructor 1")

            // Fills the token, request ID and header with null, so those values keep whatever an
            // earlier configure stored.
            configure(activity, configInfo, uiConfig, null, null, null)
        }

        @JvmStatic
        fun configure(
            activity: Activity,
            configInfo: ConfigInfo,
            uiConfig: String,
            _accessToken: String
        ) {
            Log.w("TrueID", "configure with accessToken")
            configure(activity, configInfo, uiConfig, _accessToken, null,null)
        }

        @JvmStatic
        fun configure(activity: Activity, _configInfo: ConfigInfo, _uiConfig: String?=null, _accessToken: String?=null, _requestID: String?=null, _configHeader: String?=null) {
            Log.w("TrueID", "configure full")
            // Runs validation and init first; the options below are applied only if that
            // succeeded.
            configure(activity, _configInfo)

            if (isInit && validConfig(_configInfo)) {
                // A missing or non-JSON UI config leaves the previous configUI in place rather
                // than resetting it.
                if (!_uiConfig.isNullOrEmpty() && _uiConfig.isJson()) {
                    configUI = JSONObject(_uiConfig)
                }

                if (!_accessToken.isNullOrEmpty()) {
                    accessToken = _accessToken
                }

                if (!_requestID.isNullOrEmpty()) {
                    requestID = _requestID
                }

                if (!_configHeader.isNullOrEmpty() && _configHeader.isJson()) {
                    configHeader = JSONObject(_configHeader)
                }
            }
        }

        fun isInitListener() = listener != null
        fun isInitNFCListener() = nfcListener != null
        /**
         * The isInitialized check avoids an exception from reading the lateinit token before any
         * configure supplied one.
         */
        fun accessTokenInitialized() = ::accessToken.isInitialized && accessToken.isNotEmpty()

        /**
         * Example: nfc_flow 2 makes this and isUseNFC true, while nfc_flow 1 makes only isUseNFC
         * true.
         */
        fun isBShieldNFC(): Boolean {
            return configLiveness.has("nfc_flow") && !configLiveness.isNull("nfc_flow") && (configLiveness.getInt(
                "nfc_flow"
            ) == 2)
        }

        fun requestIDInitialized() = requestID != null && requestID!!.isNotEmpty()
        /**
         * liveness_flow takes precedence. If it is present and equals 1 the result is true,
         * otherwise false, and livenessType is consulted only when liveness_flow is absent or
         * null.
         */
        fun isSelfieActive() =
            if(configLiveness.has("liveness_flow") && !configLiveness.isNull("liveness_flow"))
                configLiveness.getInt("liveness_flow") == 1
            else if(configUI.has(LIVELINESS_TYPE))
                configUI.getString(LIVELINESS_TYPE) == LIVENESS_ACTIVE_MODE
            else
                false

        /**
         * Unlike most switches here, this one defaults to true when the key is missing.
         */
        fun isSelfieEyesOpen() =
            if (configUI.has(IS_SELFIE_EYES_OPEN)) configUI.getBoolean(IS_SELFIE_EYES_OPEN) else true

        fun isImageConfirmation() =
            if(configUI.has(IMAGE_CONFIRMATION)) configUI.getBoolean(IMAGE_CONFIRMATION) else true

        fun isAllowEditOcr() =
            if(configUI.has(ALLOW_EDIT_OCR)) configUI.getBoolean(ALLOW_EDIT_OCR) else false

        /**
         * Any positive nfc_flow enables NFC, and a null or missing value disables it.
         */
        @JvmStatic
        fun isUseNFC() =
            configLiveness.has("nfc_flow") && !configLiveness.isNull("nfc_flow") && (configLiveness.getInt(
                "nfc_flow"
            ) > 0)

        fun isShowSkipNFC() =
            if (configUI.has(IS_SHOW_SKIP_NFC)) configUI.getBoolean(IS_SHOW_SKIP_NFC) else false

        fun isGuide() =
            if (configUI.has(IS_GUIDE)) configUI.getBoolean(IS_GUIDE) else false

        fun isManualSelfie() =
            if(configUI.has(IS_MANUAL_SELFIE)) configUI.getBoolean(IS_MANUAL_SELFIE) else false

        /**
         * The default follows security. With neither key set, isDisableSecurity is false, so this
         * returns true.
         */
        @JvmStatic
        fun isLockSimulator() =
            if (configUI.has(IS_LOCK_SIMULATOR)) configUI.getBoolean(IS_LOCK_SIMULATOR) else (!isDisableSecurity())

        fun isDisableSecurity() =
            if (configUI.has(IS_DISABLE_SECURITY)) configUI.getBoolean(IS_DISABLE_SECURITY) else false

        fun isShowWatermark() =
            if (configUI.has(WATERMARK)) configUI.getBoolean(WATERMARK) else true

        /**
         * Defaults to 3 and maxRetry to 1000 when their keys are absent.
         */
        fun errorTime() =
            if (configUI.has("errorTime")) configUI.getInt("errorTime") else 3; //default is 3
        fun maxRetry() =
            if (configUI.has(MAX_RETRY)) configUI.getInt(MAX_RETRY) else 1000;
        /**
         * Must be called when a session ends, or later calls to start and startNFC are ignored.
         */
        fun selfStop() {
            isStartEkyc = false
        }

        fun isShowStepBar() =
            if (configUI.has(IS_SHOW_STEP_BAR)) configUI.getBoolean(IS_SHOW_STEP_BAR) else  false

        /**
         * NFC-only variant of start. The NFC precheck always runs here, and errors are reported
         * through getNfcResult instead of a verification result.
         */
        @JvmStatic
        fun startNFC(activity: Activity, listener: TrueIDNFCListener) {
            Log.e("TrueID", "Build Info # TrueID_VERSION : 2.2.15 TrueID_BUILD_DATE : 24072422")

            //Only 1 access at same time
            if (isInit && !isStartEkyc) {
                val error = if (!DeviceInfo.NfcHelper.isNfcAvailable()) {
                    TrueError(102)
                } else if (!DeviceInfo.NfcHelper.checkNfc(false, activity, null)) {
                    TrueError(103)
                } else {
                    null
                }

                if (error == null) {
                    isStartEkyc = true
                    TrueIdSessionState.stateManager.reset()
                    // Clears the verification listener so that only the NFC listener is registered
                    // for this session.
                    Companion.listener = null
                    nfcListener = listener

                    if (requestIDInitialized())
                        TrueIdApi.actions.addRequestId(requestID!!)

                    val intent = Intent(activity, TrueIDActivity::class.java)
                    activity.startActivity(intent)
                } else {
                    TrueIdSessionState.getNfcResult().let {
                        it.code = error.code
                        it.errorMesssage = error.message
                        listener.completion(it)
                    }
                    return
                }

            } else if (!isInit) {
                AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AlertDialog))
                    .setMessage(R.string.true_need_configure)
                    .setCancelable(true).show()
            }
        }

        @JvmStatic
        fun isSupportNFC(context: Context): Boolean {
            // Reports hardware presence only: a non-null default adapter means the device has NFC,
            // even if it is switched off.
            val nfcManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
            val adapter = nfcManager.defaultAdapter
            return adapter != null
        } //Devices

        @JvmStatic
        fun isEnableNFC(context: Context): Boolean {
            // Checks whether NFC is switched on; isSupportNFC covers whether the hardware exists.
            return DeviceInfo.NfcHelper.checkNfc(false, context)
        }//Status

        fun trackingCrash(e: Exception) {
        }

        /**
         * Stops at the first failure and logs it. appId must be non-blank, and domain must be
         * non-blank and pass URLUtil.isValidUrl, so a bare host such as "example" is rejected.
         */
        private fun validConfig(config: ConfigInfo): Boolean {
            var valid = true
            if (config.appId.isNullOrEmpty() || config.appId.isNullOrBlank()) {
                valid = false
                Helpers.logError("validConfig : " + "appId - ")
            } else if (config.domain.isNullOrEmpty() || config.domain.isNullOrBlank()) {
                valid = false
                Helpers.logError("validConfig : " + "domain - " + config.domain)
            } else if (!URLUtil.isValidUrl(config.domain)) {
                valid = false
                Helpers.logError("validConfig : " + "domain - " + config.domain)
            }

            return valid
        }
    }
}
