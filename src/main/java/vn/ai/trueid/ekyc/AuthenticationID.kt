/*
 * Wires a host app into an identity check flow: it keeps SDK settings in shared companion state,
 * configures a face-liveness SDK from them, and runs NFC-based enrollment and face authentication
 * that report back through listener callbacks. A public configure call must succeed first. It
 * stores the JSON settings and pushes colours, network settings and endpoints into
 * TrueIDFaceDetectSDK. It then validates appId and domain and merges the settings over the default
 * UI JSON into uiConfigTheme. startFaceAuthen goes straight to liveness, while startFaceEnroll
 * checks NFC and the input, prepares ScanState, launches TrueIDActivity through startNFC, and may
 * chain a liveness run after a successful scan.
 */
package vn.ai.trueid.ekyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import unnamed.NfcChecker
import unnamed.ScanState
import vn.ai.trueid.ekyc.activity.TrueIDActivity
import vn.ai.trueid.ekyc.models.AuthenInput
import vn.ai.trueid.ekyc.models.AuthenResult
import vn.ai.trueid.ekyc.models.ConfigInfo
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.models.EndPoint
import vn.ai.trueid.ekyc.models.EnrollInput
import vn.ai.trueid.ekyc.models.EnrollResult
import vn.ai.trueid.ekyc.models.NfcResult
import vn.ai.trueid.ekyc.models.SDKConfig
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.sdk.domain.model.exceptions.ErrorsTypes
import vn.ai.trueid.sdk.presentation.domain.configs.CameraSettings
import vn.ai.trueid.sdk.presentation.domain.configs.ConfigEndPoint
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.configs.NetworkSettings
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.navigation.TrueIDFaceDetectSDK
import vng.com.vn.trueid.isJson as isValidJson
import vng.com.vn.trueid.nextBirthDayCode as getNextBirthDate
import vng.com.vn.trueid.toYyMMdd as convertBirthDateFormat

/**
 * The suppression covers PreferenceManager, a deprecated Android API used by setLanguage.
 */
@Suppress("DEPRECATION")
class AuthenticationID {
    /**
     * All state lives in this companion, so every caller in the process shares one configuration,
     * one listener and one running flag; only the init step in the private configure is
     * synchronized.
     */
    companion object {

        /**
         * Settings passed to the public configure; the URL getters and the key merge into
         * uiConfigTheme read it, so it must be assigned before initFaceAuthen runs.
         */
        private var jsonConfigSDK: JSONObject = JSONObject()
        /**
         * Each URL getter joins domain and the named endpoint, e.g. domain D with authenEndPoint
         * "/authen" gives D followed by "/authen"; an empty endpoint gives "", and a missing key
         * makes getString throw JSONException.
         */
        private fun getUrlAuthen() : String = if (jsonConfigSDK.getString("authenEndPoint").isNotEmpty()) jsonConfigSDK.getString("domain") + jsonConfigSDK.getString("authenEndPoint") else ""
        fun getUrlEnRoll() : String  = if (jsonConfigSDK.getString("enrollEndPoint").isNotEmpty()) jsonConfigSDK.getString("domain") + jsonConfigSDK.getString("enrollEndPoint") else ""
        fun getUrlToken() : String   = if (jsonConfigSDK.getString("accesstokenEndPoint").isNotEmpty()) jsonConfigSDK.getString("domain") + jsonConfigSDK.getString("accesstokenEndPoint") else ""

        /**
         * Set by startNFC just before TrueIDActivity starts; isInitNFCListener reports whether it
         * is set.
         */
        internal var nfcListener: TrueIDNFCListener? = null
        /**
         * Turned true only after both initFaceAuthen and the private configure succeed; startNFC
         * refuses to launch while it is false.
         */
        private var isInit : Boolean = false // Initialization Indicator
        /**
         * Read from the isTablet boolean resource on each private configure.
         */
        internal var isTablet : Boolean = false

        fun isShowSkipNFC(): Boolean {
            return false
        }

        /**
         * Extra request headers, filled only from a configHeader string in the settings that
         * parses as JSON; every entry is sent as a string header on each liveness run.
         */
        internal var configHeader: JSONObject = JSONObject("{}")
        /**
         * Default UI JSON overlaid with every key of jsonConfigSDK; the flag getters and startNFC
         * read their values from here.
         */
        internal var uiConfigTheme: JSONObject = JSONObject("{}")
        /**
         * Both are lateinit: configInfo is set only by a successful private configure and
         * enrollInput by startFaceEnroll, so reading either earlier throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var configInfo: ConfigInfo
        internal lateinit var enrollInput: EnrollInput
        /**
         * Default UI settings; initForNFCConfig and startFaceEnroll parse a fresh copy each time,
         * so startFaceEnroll's change to stepVerification never alters this string.
         */
        var configUIString : String = "{\n" +
                "  \"primaryColor\": \"#253858\",\n" +
                "  \"errorColor\": \"#FF6234\",\n" +
                "  \"textColor\": \"#000000\",\n" +
                "  \"borderInputColor\": \"#D3D9E0\",\n" +
                "  \"stepBarColor\": \"#1182E7\",\n" +
                "  \"stepBarBackgroundColor\": \"#E4F4FF\",\n" +
                "  \"backgroundColor\": \"#FFFFFF\",\n" +
                "  \"closeColor\": \"#1780DE\",\n" +
                "  \"borderRadius\": 8,\n" +
                "  \"defaultSpacing\": 20,\n" +
                "  \"livenessType\": \"trueid\",\n" +
                "  \"imageConfirmation\": false,\n" +
                "  \"isShowStepBar\": false,\n" +
                "  \"isManualSelfie\": false,\n" +
                "  \"isShowSkipNFC\": false,\n" +
                "  \"idGuide\": true,\n" +
                "  \"allowEditOcr\": false,\n" +
                "  \"maxRetry\": 100,\n" +
                "  \"errorTime\": 4,\n" +
                "  \"isDisableSecurity\": false,\n" +
                "  \"fontName\": \"lato_medium\",\n" +
                "  \"stepVerification\": [\n" +
                "    \"SCANNFC\"\n" +
                "  ]\n" +
                "}"

        /**
         * Defaults to true when the merged settings lack trueidWatermark.
         */
        fun isShowWatermark(): Boolean {
            return if (uiConfigTheme.has("trueidWatermark")) uiConfigTheme.getBoolean("trueidWatermark") else true
        }

        fun isInitNFCListener(): Boolean {
            return if (nfcListener != null) {
                true
            } else {
                false
            }
        }

        /**
         * Day, month and four-digit year with no separators, e.g. 01022000 for 1 February 2000.
         */
        private val dateFormat = SimpleDateFormat("ddMMyyyy")
        /**
         * Returns the parsed date only for a well-formed input, else null; null input and parse
         * failures also give null. With the default lenient parsing, 32012000 parses to 1 February
         * 2000 and formats as 01022000, which differs from the input and is rejected.
         */
        private fun verifyInput(input: String?): Date? {
            try {
                if (input != null) {
                    val date = dateFormat.parse(input.trim { it <= ' ' })
                    val dateText = dateFormat.format(date)
                    // Only accept dates that round-trip unchanged through the format
                    if (dateText == input.trim { it <= ' ' }) {
                        return date
                    }
                }
                return null
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return null
        }
        /**
         * Guards against a second launch; set by startNFC and cleared only by selfStop.
         */
        private var  isStartEkyc = false

        /**
         * Language swap
         * @param language : language
         */
        @JvmStatic
        fun setLanguage(activity: Activity, language: String) {
            // The language goes both to the liveness SDK and to the default shared preferences
            // under a fixed key.
            TrueIDFaceDetectSDK.setLanguage(language)
            val pref = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = pref.edit()
            editor.putString("Locale.Helper.Selected.Language", language ?: "en")
            editor.apply()
            editor.commit()
        }

        /**
         * Builds the endpoint set for NFC import from the stored settings, with import using the
         * enroll URL and create-request left empty. It then reruns the private configure with the
         * default UI string, so uiConfigTheme is reset to the defaults plus the settings.
         */
        fun initForNFCConfig(activity: Activity, configJson: JSONObject) {
            val configEndPoint = vn.ai.trueid.ekyc.models.ConfigEndPoint(configJson.getString("domain"),configJson.getString("domain"))
            configEndPoint.importnfc = EndPoint(getUrlEnRoll())
            configEndPoint.createrequest = EndPoint("")
            configEndPoint.accesstoken = EndPoint(getUrlToken())
            // Configure Configuration Information Parameters
            configInfo = ConfigInfo(configJson.getString("domain"),  configJson.getString("appId"), configJson.getString("appSecret"), configEndPoint)
            configure(activity, configInfo, configUIString)
        }

        @JvmStatic
        fun configure(activity: Activity, sdkConfig: SDKConfig) {
            // Converts to JSON and defers to the JSONObject overload.
            if (sdkConfig.toJson().toString().isNotEmpty()) {
                configure(activity, sdkConfig.toJson())
            }
        }

        @JvmStatic
        fun configure(activity: Activity, sdkConfig: JSONObject) {
            if (sdkConfig.toString().isNotEmpty()) {
                // Assigned before initFaceAuthen because that method's URL getters read
                // jsonConfigSDK.
                jsonConfigSDK = sdkConfig
                try {
                    // A required key missing from the settings makes initFaceAuthen throw
                    // JSONException, which is caught here, so isInit ends false and the NFC setup
                    // in finally is skipped; other exception types are not caught.
                    initFaceAuthen(jsonConfigSDK)
                    isInit = true
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    isInit = false
                } finally {
                    Timber.tag("TrueID").e("configure is %s", isInit)
                    if (isInit) {
                        // initForNFCConfig can turn isInit back to false if appId or domain fails
                        // validation in the private configure.
                        initForNFCConfig(activity, jsonConfigSDK)
                        if (sdkConfig.has("configHeader")) {
                            val configHeaderText = sdkConfig.getString("configHeader")
                            // configHeader is read as a JSON string, not an object; text that is
                            // not valid JSON leaves the previous headers in place.
                            if (configHeaderText.isValidJson()) {
                                configHeader = JSONObject(sdkConfig.getString("configHeader"))
                            }
                        }
                    }
                }
            }
        }


        /**
         * Pushes colours, network settings, endpoints and a zeroed liveness config into the face
         * SDK. Every getString or getInt key here is required; only autoProcess (default false)
         * and timeOut (default 90000 ms) are optional. successColor reuses primaryColor, and all
         * four text colours reuse textColor.
         */
        fun initFaceAuthen(obj: JSONObject) {
            TrueIDFaceDetectSDK.setConfigUIDetectSettings(mapOf(
                "closeColor" to obj.getString("closeColor"),
                "primaryColor" to obj.getString("primaryColor"),
                "backgroundColor" to obj.getString("backgroundColor"),
                "failColor" to obj.getString("errorColor"),
                "successColor" to obj.getString("primaryColor"),
                "ovalColor" to obj.getString("secondaryColor"),
                "textToolbarColor" to obj.getString("textColor"),
                "textColor" to obj.getString("textColor"),
                "textDescriptionColor" to obj.getString("textColor"),
                "textHighlightColor" to obj.getString("textColor"),
                "autoProcess" to obj.optBoolean("autoProcess", false),
                "timeOut" to if (obj.has("timeOut")) obj.getLong("timeOut") else 90000L
            ))
            TrueIDFaceDetectSDK.setNetworkSettings(NetworkSettings(obj.getString("domain") , obj.getInt("maxRetry"), obj.getString("appId"), obj.getString("appSecret")))
            TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint(getUrlToken(), getUrlAuthen()))
            TrueIDFaceDetectSDK.setLivenessConfig(LivenessConfig(0f,0f,0f,0f))
        }

        /**
         * Perform authentication by submitting  `authenInput`.
         *
         * Result of authentication will be returned via `callback`.
         * @param context: Activity which submit authentication
         * @param authenInput: Param id and req for authentication
         * @param callback: Result of authentication will be returned via `callback`.
         * @see AuthenInput
         * @see AuthenResult
         */
        @JvmStatic
        fun startFaceAuthen(context: Context, authenInput: AuthenInput, callback: AuthenListener) {
            // The request body carries only the caller's transId and personId.
            TrueIDFaceDetectSDK.setBody(mapOf(
                "transId" to  authenInput.transId,
                "personId" to authenInput.personId
            ))
            // Copies each configHeader entry as a string; each key adds into a new map, and a
            // later duplicate key would replace an earlier one.
            var headers = mapOf<String, String>()
            if (configHeader.length() > 0) {
                val keys = configHeader.keys()
                while (keys.hasNext()) {
                    val key = keys.next().toString()
                    headers += mapOf(key to configHeader.getString(key))
                }
            }
            TrueIDFaceDetectSDK.setHeader(headers)
            // The endpoint is set again here since startFaceEnroll may have pointed the SDK at the
            // enroll URL.
            TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint(getUrlToken(), getUrlAuthen()))
            Constants.setDebug(Helpers.debugMode)
            TrueIDFaceDetectSDK.startLiveness(context, CameraSettings()) { result ->
                var message = if (result.successLivenessResponse == null) result.error?.message ?: "" else result.successLivenessResponse?.message ?: ""
                var codeResult =  result.successLivenessResponse?.result ?: 0
                if (message == "PERMISSION_DENIED") {
                    codeResult = 306
                    message = "PERMISSION_DENIED"
                } else if (message == ErrorsTypes.MAX_RETRY.name) {
                    codeResult = 305
                    message = "MAX_RETRY"
                } else if (message == ErrorsTypes.CONTEXT_SWITCHED.name) {
                    codeResult = 304
                    message = "BACKGROUND_MODE"
                } else if (message == ErrorsTypes.NETWORK_ERROR.name) {
                    codeResult = 400
                    message = "NETWORK_ERROR"
                }
                // With no success response the data argument is the text "null", since toString is
                // called on a null value; images default to an empty list.
                callback.onComplete(
                    AuthenResult(
                        codeResult,
                        message,
                        result.successLivenessResponse?.toJson().toString(),
                        result.rawImage ?: emptyList()
                    )
                )
            }
        }

        /**
         * Start enrollment: scans the ID card via NFC and, when a liveness type is set,
         * continues with the face liveness check.
         *
         * Result of enroll will be returned via `callback`.
         * @param context: Activity which submit enroll
         * @param _enrollInput: Param id and req for enroll
         * @param callback: Result of enroll will be returned via `onComplete`.
         * @see EnrollInput
         * @see EnrollResult
         */
        @JvmStatic
        fun startFaceEnroll(context: Activity, _enrollInput: EnrollInput, callback: EnrollListener) {
            // Missing NFC hardware ends the flow at once with error 102, and NFC switched off with
            // 103, before any state is touched.
            if (!NfcChecker.isNfcAvailable()) {
                val error = EkycError(102)
                callback.onComplete(
                    EnrollResult(error.code, error.message)
                )
                return
            }
            if (!NfcChecker.checkNfcEnabled(
                    false,
                    context,
                    null,
                    null
                )
            ) {
                val error = EkycError(103)
                callback.onComplete(
                    EnrollResult(error.code, error.message)
                )
                return
            }
            // Scan state is cleared before the new input is stored, so values from an earlier scan
            // are not carried into this one.
            ScanState.resetState()
            enrollInput = _enrollInput
            // An ID number that is not exactly 12 characters, or a birth date that fails
            // verifyInput, sets stepVerification to SCANQR then SCANNFC (unless the settings carry
            // their own) and builds no MRZ from the input. This path requires configInfo from an
            // earlier successful configure.
            if ((_enrollInput.idNumber.isNullOrEmpty() || _enrollInput.idNumber.length != 12)
                || (verifyInput(_enrollInput.dob) == null)) {
                val uiConfig = JSONObject(configUIString)
                uiConfig.put("stepVerification", JSONArray("[\"SCANQR\",\"SCANNFC\"]"))
                configure(context, configInfo,uiConfig.toString())
            } else {
                // The document number is the last nine of the twelve characters, e.g. 001234567890
                // gives 234567890.
                val mrzCode   = enrollInput.idNumber.substring(3,12)
                val mrzDob    = convertBirthDateFormat(enrollInput.dob)
                val mrzDoe: String = getNextBirthDate(convertBirthDateFormat(enrollInput.dob))
                // A valid doe is used as the expiry; otherwise the value derived by
                // getNextBirthDate from the converted birth date is used.
                val expiryDoe = if (verifyInput(_enrollInput.doe) != null) convertBirthDateFormat(enrollInput.doe) else mrzDoe
                val mrzString = enrollInput.toString()
                ScanState.mrzString = mrzString
                val mrzInfo = Helpers.buildMrzInfo(
                    mrzCode,
                    mrzDob,
                    expiryDoe
                )
                ScanState.mrzInfo = mrzInfo
                // buildMrzInfo's result is asserted non-null, so a null there throws
                // NullPointerException; the document number is then set to the nine-character
                // code.
                mrzInfo!!.documentNumber = mrzCode
                // Default UI, whose stepVerification lists only SCANNFC, so the scan uses the MRZ
                // built above without a QR step.
                val uiConfig = JSONObject(configUIString)
                configure(context, configInfo,uiConfig.toString())
            }
            // With livenessType 0 the NFC import posts to the enroll URL itself; otherwise the
            // import URL is blanked and the enroll URL is used by the liveness run that follows.
            configInfo.configEndPoint.importnfc.url = if (enrollInput.livenessType == 0) getUrlEnRoll() else ""
            startNFC(context, object : TrueIDNFCListener {
                override fun completion(result: NfcResult?) {
                    // A successful scan (code 1) with liveness enabled continues to the liveness
                    // check, whose result is the enroll result. Otherwise the scan's own result
                    // (the import's answer, or the failure) is.
                    if (result == null || result.code != 1 || enrollInput.livenessType <= 0) {
                        callback.onComplete(EnrollResult(result?.code ?: 0, result?.errorMesssage ?: "",
                            result?.resultData?.let { JSONObject(it).toString() } ?: ""))
                        return
                    }
                    if (result.code == 1) {
                        if (enrollInput.livenessType >0) {
                            if (result.resultData != null) {
                                // The scan's result data becomes the liveness request body, so the
                                // enroll call carries the card data.
                                TrueIDFaceDetectSDK.setBody(result.resultData!!)
                            }
                            var headers = mapOf<String,String>()
                            if (configHeader.length() > 0) {
                                val keys = configHeader.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next().toString()
                                    headers = headers.plus(mapOf(key to configHeader.getString(key)))
                                }
                            }
                            TrueIDFaceDetectSDK.setHeader(headers)
                            // Points liveness at the enroll URL instead of the authentication one.
                            TrueIDFaceDetectSDK.setDomainEndpoint(ConfigEndPoint(getUrlToken(), getUrlEnRoll()))
                            Constants.setDebug(Helpers.debugMode)
                            // Same error-name to code mapping as startFaceAuthen; here the
                            // liveness outcome, not the NFC one, becomes the enroll result.
                            TrueIDFaceDetectSDK.startLiveness(context, CameraSettings()) { result ->
                                var message = if (result.successLivenessResponse == null) result.error?.message ?: "" else result.successLivenessResponse?.message ?: ""
                                var codeResult =  result.successLivenessResponse?.result ?: 0
                                if (message == "PERMISSION_DENIED") {
                                    codeResult = 306
                                    message = "PERMISSION_DENIED"
                                } else if (message == ErrorsTypes.MAX_RETRY.name) {
                                    codeResult = 305
                                    message = "MAX_RETRY"
                                } else if (message == ErrorsTypes.CONTEXT_SWITCHED.name) {
                                    codeResult = 304
                                    message = "BACKGROUND_MODE"
                                } else if (message == ErrorsTypes.NETWORK_ERROR.name) {
                                    codeResult = 400
                                    message = "NETWORK_ERROR"
                                }
                                callback.onComplete(
                                    EnrollResult(
                                        codeResult,
                                        message,
                                        result.successLivenessResponse?.toJson().toString(),
                                        result.rawImage ?: emptyList()
                                    )
                                )
                            }
                        }
                    }
                }
            })

        }

        /**
         * Activate NFC scan
         * @param activity: Activity which you want to reader NFC
         * @param listener: callback function
         */
        private fun startNFC(
            activity: Activity,
            listener: TrueIDNFCListener
        ) {
            // Starts only after a successful configure and while no flow is running.
            if (isInit && !isStartEkyc) {
                // Default steps apply when the merged settings lack stepVerification; getString on
                // a JSON array returns its JSON text, which Gson reads back into a string array.
                var stepVerificationList = arrayOf("SCANQR", "SCANNFC")
                if (uiConfigTheme.has("stepVerification")) {
                    if (!uiConfigTheme.getString("stepVerification").isNullOrEmpty()) {
                        val gson   = GsonBuilder().create()
                        stepVerificationList = gson.fromJson(uiConfigTheme.getString("stepVerification"),
                            object : TypeToken<Array<String>>() {}.type
                        )
                    }
                }
                // NFC is checked again only when SCANNFC is among the steps, so a QR-only flow
                // skips these checks.
                if (stepVerificationList.any { it == "SCANNFC" }) {
                    if (!NfcChecker.isNfcAvailable()) {
                        val error = EkycError(102)
                        // The result takes nfcInfo from ScanState and then has its code and
                        // message replaced by 102 here, or by 103 below when NFC is off.
                        listener.completion(
                            NfcResult(
                                ScanState.nfcInfo,
                                null,
                                ScanState.ekycError?.code ?: EkycError(0).code,
                                ScanState.ekycError?.message ?: EkycError(0).message
                            ).also {
                                it.code = error.code
                                it.errorMesssage = error.message
                            }
                        )
                        return
                    }
                    if (!NfcChecker.checkNfcEnabled(
                            false,
                            activity,
                            null
                        )
                    ) {
                        val error = EkycError(103)
                        listener.completion(
                            NfcResult(
                                ScanState.nfcInfo,
                                null,
                                ScanState.ekycError?.code ?: EkycError(0).code,
                                ScanState.ekycError?.message ?: EkycError(0).message
                            ).also {
                                it.code = error.code
                                it.errorMesssage = error.message
                            }
                        )
                        return
                    }
                }

                Helpers.logDebug(configInfo.configEndPoint.importnfc.toString())
                // The listener is stored before the activity starts so that the flow can report
                // through nfcListener; isStartEkyc stays true until selfStop.
                nfcListener = listener // api for sending a callback from the ekyc to the caller
                isStartEkyc = true
                activity.startActivity(Intent(activity, TrueIDActivity::class.java))
            } else {
                // Without mrzInfo a toast is shown; otherwise a dialog asks for configuration,
                // even when the refusal came from a flow already running.
                if (ScanState.mrzInfo == null) {
                    Toast.makeText(activity,"EnrollInput not right", Toast.LENGTH_SHORT).show()
                } else {
                    AlertDialog.Builder(
                        ContextThemeWrapper(
                            activity,
                            R.style.AlertDialog
                        )
                    )
                        .setMessage(R.string.true_need_configure)
                        .setCancelable(true)
                        .show()
                }
                // The refused start still ends with a result (code 0).
                listener.completion(NfcResult(ScanState.nfcInfo, null))
            }
        }

        /**
         * Defaults to false when the key is absent.
         */
        fun isShowStepBar() : Boolean {
            return if (uiConfigTheme.has("isShowStepBar")) uiConfigTheme.getBoolean("isShowStepBar") else false
        }


        fun isDisableSecurity() : Boolean {
            return if (uiConfigTheme.has("isDisableSecurity")) uiConfigTheme.getBoolean("isDisableSecurity") else false
        }

        /**
         * Clears the running flag so that startNFC accepts a new flow.
         */
        fun selfStop() {
            isStartEkyc = false
        }

        /**
         * Defaults to 3 only when no maxRetry is present; the default UI string already holds 100,
         * and a maxRetry in the settings overrides it.
         */
        fun maxRetry() : Int {
            return if (uiConfigTheme.has("maxRetry")) uiConfigTheme.getInt("maxRetry") else 3
        }

        /**
         * Validates appId, then domain presence, then domain URL form, stopping at the first
         * failure; only a valid config reaches Helpers.init, and only a successful init replaces
         * configInfo.
         */
        private fun configure(activity: Activity, _configInfo: ConfigInfo, _uiConfig: String) {
            isTablet = activity.resources.getBoolean(R.bool.isTablet)
            var valid = true
            if (_configInfo.appId.isNullOrBlank()) {
                valid = false
                Helpers.logError("validConfig : appId - ")
            } else if (_configInfo.domain.isNullOrBlank()) {
                valid = false
                Helpers.logError("validConfig : domain - ${_configInfo.domain}")
            } else if (!URLUtil.isValidUrl(_configInfo.domain)) {
                valid = false
                Helpers.logError("validConfig : domain - ${_configInfo.domain}")
            }
            // An invalid config is refused: isInit turns false and configInfo stays as it was.
            if (!valid) isInit = false
            if (valid) {
                synchronized(this) {
                    try {
                        Helpers.init(activity)    // Initialization Method
                        isInit = true    // Initial Success Status Flag
                    } catch (exception: UnsatisfiedLinkError) {
                        exception.printStackTrace()
                        isInit = false
                    } finally {
                        if (isInit) configInfo = _configInfo // Configuration Information Parameters
                    }
                }
            }
            // The UI JSON is parsed first and every settings key is put on top, so the settings
            // win, e.g. a settings maxRetry of 5 replaces the default 100.
            if (isInit && !_uiConfig.isNullOrEmpty() && _uiConfig.isValidJson()) {
                uiConfigTheme = JSONObject(_uiConfig)
                val keys = jsonConfigSDK.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    uiConfigTheme.put(key, jsonConfigSDK.get(key))
                }
            }

            if (isInit) {
                Helpers.logDebug("Init DONE")
            } else {
                Helpers.logDebug("Init FAIL")
            }
        }

    }

}
