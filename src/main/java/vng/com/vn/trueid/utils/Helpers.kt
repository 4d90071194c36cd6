/*
 * Keeps process-wide SDK state in a companion object and provides helpers for logging, device
 * identity, resources, request metadata, NFC result parsing and image encoding. initialize must
 * run first. It stores the activity, resources and preferences, works out a package prefix and the
 * debug flag, reads app version data, and finally replaces the random device id with a generated
 * one. Later calls such as getActivity, getPrefs, dpToPx, buildRequestJson and
 * encodeBitmapToBase64 read those lateinit fields, so they throw if initialize has not run.
 * parseAndSaveNfcInfo writes its outcome into TrueIdSessionState and returns only a flag.
 */
package vng.com.vn.trueid.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo
import org.json.JSONObject
import vng.com.vn.trueid.DeviceInfo
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.TrueIdApi
import vng.com.vn.trueid.TrueIdSessionState
import vn.ai.trueid.ekyc.models.NFCStatus
import vng.com.vn.trueid.models.NfcInfo

internal class Helpers {

    companion object {
        /**
         * Set by initialize. dpToPx and getResourceId read it, so before that point they throw
         * UninitializedPropertyAccessException.
         */
        lateinit var resources: Resources
        /**
         * Gates logDebug. initialize derives it from the app's debuggable flag and clears it again
         * if package info or the BuildConfig lookup fails.
         */
        var isDebug: Boolean = false
        private lateinit var activity: Activity
        private lateinit var prefs: SharedPreferences
        /**
         * Starts as a random UUID so it holds a value before initialize. initialize then
         * overwrites it with generateDeviceId's result, and from outside it changes only through
         * setDeviceId.
         */
        var deviceId: String = UUID.randomUUID().toString()
            private set
        /**
         * Filled by initialize with the package version code, or with a placeholder in its catch
         * path. buildRequestJson reads it.
         */
        lateinit var AppVersion: String
        private lateinit var APP_APPLICATION_ID: String
        /**
         * The application package, possibly cut down to the part shared with the activity class's
         * package. It is used to build the BuildConfig class name.
         */
        private lateinit var packageName: String

        fun logDebug(vararg messages: Any?) {
            // The varargs are joined with single spaces, so null arguments appear as the text
            // null.
            if (isDebug) Log.d("trueID", messages.joinToString(" "))
        }

        fun log(vararg messages: Any?) = logDebug(*messages)

        fun convertToPx(dp: Int) = dpToPx(dp)

        /**
         * Unlike logDebug, this logs whatever the value of isDebug.
         */
        fun logError(vararg errors: Any?) {
            Log.e("trueID", errors.joinToString(" "))
        }

        /**
         * Throws before initialize has run; call hasActivity first to check.
         */
        fun getActivity(): Activity {
            return activity
        }

        /**
         * Tries three sources in order: a UUID derived from ANDROID_ID, then a UUID built from
         * Build fields and the serial, then a random UUID. Only the last one differs between calls
         * on the same device.
         */
        @SuppressLint("HardwareIds")
        fun generateDeviceId(context: Context): String {
            var deviceId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            try {
                // A non-empty ANDROID_ID becomes a name-based UUID of its UTF-8 bytes, so the same
                // id always yields the same UUID string. A null or empty id, or any exception,
                // leaves deviceId null and triggers the fallback.
                deviceId = if (!deviceId.isNullOrEmpty()) {
                    val value = deviceId.toByteArray(Charset.forName("utf8"))
                    UUID.nameUUIDFromBytes(value).toString()
                } else null
            } catch (ex: Exception) {
                ex.printStackTrace()
                deviceId = null
            }
            if (deviceId.isNullOrEmpty()) {
                // Fallback text is a fixed prefix followed by one digit per Build field, each
                // digit being that field's length modulo 10. For example, a 6-character BRAND
                // contributes 6 and an 11-character MODEL contributes 1.
                val m_szDevIDShort = 35.toString() +
                        Build.BOARD.length % 10 +
                        Build.BRAND.length % 10 +
                        (Build.CPU_ABI?.length
                            ?: 0) % 10 +
                        Build.DEVICE.length % 10 +
                        Build.DISPLAY.length % 10 +
                        Build.HOST.length % 10 +
                        Build.ID.length % 10 +
                        Build.MANUFACTURER.length % 10 +
                        Build.MODEL.length % 10 +
                        Build.PRODUCT.length % 10 +
                        Build.TAGS.length % 10 +
                        Build.TYPE.length % 10 +
                        Build.USER.length % 10
                var serial = Build.UNKNOWN
                // The serial is only attempted up to API 29. On newer releases it stays
                // Build.UNKNOWN, so the id then depends only on the field lengths.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    try {
                        // From API 26, Build.getSerial can throw a SecurityException without the
                        // phone-state permission. The catch then substitutes a fixed string.
                        serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            Build.getSerial()
                        else Build.SERIAL
                    } catch (e: Exception) {
                        // Serial not readable: fall back to a fixed value
                        serial = "serial"
                    }
                }
                // The two strings' Int hash codes, widened to Long, become the UUID's high and low
                // 64 bits. Devices with identical field lengths and serial therefore get the same
                // id.
                deviceId = UUID(
                    m_szDevIDShort.hashCode().toLong(),
                    serial.hashCode().toLong()
                ).toString()
            }
            // Last resort. A random UUID is not stable across calls or installs.
            if (deviceId.isNullOrEmpty()) {
                deviceId = UUID.randomUUID().toString()
            }
            return deviceId
        }

        fun setDeviceId(deviceid: String) {
            deviceId = deviceid
        }

        fun getStringById(id: Int): String {
            // Resolves through the stored activity, so it must follow initialize.
            return getActivity().getString(id)
        }

        fun hasActivity(): Boolean {
            // Checks the lateinit backing field, letting callers avoid the exception that
            // getActivity throws before initialize.
            return this::activity.isInitialized
        }

        /**
         * Calling this again replaces every stored reference and regenerates the device id.
         */
        fun initialize(activity: Activity) {
            this.activity = activity
            Companion.resources = activity.resources
            Companion.prefs = getActivity().getSharedPreferences("trueID", Context.MODE_PRIVATE)
            var packageNameTmp = activity.applicationInfo.packageName
            // Package of the activity's class, or the application package when the class has no
            // package.
            val packageNameActivity = getActivity().javaClass.`package`?.name
                ?: getActivity().applicationInfo.packageName
            // When the two differ, the kept length is the number of positions with equal
            // characters, compared index by index up to the shorter length. Matches after a
            // mismatch also count. For example, "com.ab.app" against "com.ab.ui" matches at 7
            // positions, giving "com.ab.".
            if (packageNameTmp != packageNameActivity) {
                var count = 0
                var i = 0
                while (i < packageNameTmp.length && i < packageNameActivity.length) {
                    if (packageNameTmp[i] == packageNameActivity[i])
                        count++
                    ++i
                }
                packageNameTmp = packageNameTmp.substring(0, count)
            }
            Companion.packageName = packageNameTmp

            // True for builds whose manifest marks the app debuggable.
            isDebug = activity.applicationInfo.flags and
                    ApplicationInfo.FLAG_DEBUGGABLE != 0
            logDebug("packageName :$packageName")

            Log.wtf("trueID", "isDebug $isDebug")
            try {
                val pInfo: PackageInfo =
                    activity.packageManager.getPackageInfo(
                        activity.packageName,
                        PackageManager.GET_ACTIVITIES
                    )
                logDebug(
                    "PackageName = ${pInfo.packageName}\n" +
                            "VersionCode = ${pInfo.versionCode}\n" +
                            "VersionName = ${pInfo.versionName}\n" +
                            "Permissions = ${pInfo.permissions}"
                )
                // When packageName was trimmed to end with a dot, the path contains "..", and the
                // replace collapses it. A missing class throws ClassNotFoundException, which sends
                // control to the catch block.
                val buildConfigPath = "$packageName.BuildConfig"
                val buildConfigClass =
                    Class.forName(buildConfigPath.replace("..", "."))
                logDebug("buildConfigClass :${buildConfigClass.kotlin}")
                // versionCode is the integer version, stored as text.
                AppVersion = pInfo.versionCode.toString()
                APP_APPLICATION_ID = pInfo.packageName
            }  catch (ex: Exception) {
                // Any failure above, including the BuildConfig lookup, turns debug logging off and
                // stores placeholder version and id values.
                logDebug(ex.printStackTrace())
                isDebug = false
                AppVersion = "unknow"
                APP_APPLICATION_ID = "unknow"
            } finally {
                // Runs whether or not the lookup failed, so deviceId always holds a generated
                // value once initialize returns.
                Helpers.setDeviceId(Helpers.generateDeviceId(activity))
            }
        }

        fun getPrefs(): SharedPreferences {
            return prefs
        }

        fun dpToPx(dp: Int): Int {
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            // Scales by densityDpi over the 160 dpi baseline, then truncates. For example, 480 dpi
            // and 10 dp gives 30 px, while 420 dpi and 10 dp gives 26.25, truncated to 26.
            return (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp).toInt()
        }


        fun getResourceId(variableName: String, resourcename: String): Int {
            // Returns -1 only when the lookup throws. getIdentifier itself returns 0 for a name it
            // cannot find.
            var id = -1
            try {
                id = resources.getIdentifier(variableName, resourcename, getActivity().packageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return id
        }

        /**
         * Accepts either a nested object's "value" field or a plain field. Both {"a":{"value":3}}
         * and {"a":3} give 3, and a missing field gives -1.
         */
        fun JSONObject.optIntValue(field: String): Int {
            return optJSONObject(field)?.optInt("value", optInt(field, -1))
                ?: optInt(field, -1)
        }

        /**
         * Same lookup as optIntValue, with an empty string as the default instead of -1.
         */
        fun JSONObject.optStringValue(field: String): String {
            return optJSONObject(field)?.optString("value", optString(field, ""))
                ?: optString(field, "")
        }

        fun getUserAgent(): String {
            // Levels newer than the first branch still match it, so any future release is labelled
            // with the highest known name.
            var osVersion = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> "Android 15"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> "Android 14"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> "Android 13"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 -> "Android 12L"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> "Android 12"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> "Android 11"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> "Android 10"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> "Android 9 (Pie)"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> "Android 8 (Oreo)"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> "Android 7 (Nougat)"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> "Android 6 (Marshmallow)"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 -> "Android 5.1 (Lollipop MR1)"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> "Android 5.0 (Lollipop)"
                else -> "Older than Android 5.0"
            }
            // Pipe-separated, for example "trueid|sdk|Android|Android 14|vng.com.vn.trueid|"
            // followed by the device model and the build constant.
            return buildString {
                append("trueid|sdk|Android|")
                append(osVersion)
                append("|vng.com.vn.trueid|")
                append(Build.MODEL)
                append("|")
                append("2.2.15")
            }
        }

        /**
         * Reads deviceId, AppVersion and APP_APPLICATION_ID from initialize, plus configuration
         * and request id from other objects, so it throws if AppVersion or APP_APPLICATION_ID were
         * never set.
         */
        fun buildRequestJson(): String {
            val json = JSONObject()
            json.put("os", "Android")
            json.put("os_version", DeviceInfo(getActivity()).release)
            json.put("build_number", DeviceInfo(getActivity()).fingerprint)
            json.put("device_id", deviceId)
            json.put("app_version", AppVersion)
            json.put("application_id", APP_APPLICATION_ID)
            json.put("app_id", TrueID.configInfo.appId)
            json.put("trueid_version", "2.2.15")
            json.put("trueid_build", "24072422")
            json.put("request_id", TrueIdApi.actions.requestId)
            json.put("copyright", "trueID")
            return json.toString()
        }

        /**
         * Fills only the document number, birth date and expiry date, which are the MRZ fields
         * needed for chip access; everything else is a fixed placeholder. Any exception from the
         * MRZInfo constructor yields null.
         */
        fun buildMrzInfo(
            documentNumber: String,
            dateOfBirth: String,
            expiryDate: String
        ): MRZInfo? {
            return try {
                MRZInfo(
                    "P",
                    "NNN",
                    "",
                    "",
                    documentNumber,
                    "NNN",
                    dateOfBirth,
                    Gender.UNSPECIFIED,
                    expiryDate,
                    ""
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        fun parseAndSaveNfcInfo(data: JSONObject) : Boolean {
            logDebug("parseAndSaveNfcInfo parseAndSaveNfcInfo parseAndSaveNfcInfo")
            // Session state is reset first, so a rejected or failed parse never leaves data from
            // an earlier call.
            TrueIdSessionState.nfcInfo = null
            TrueIdSessionState.nfcStatus = NFCStatus.IGNORED.state
            try {
                val nfc_tampered_status = data.optIntValue("nfc_tampered_status")
                val nfc_decoding_status = data.optIntValue("nfc_decoding_status")
                // Data is taken only when both status codes read 0 and the full-name key exists. A
                // missing status reads as -1 and fails this test.
                if (nfc_tampered_status == 0 && nfc_decoding_status == 0 && data.has("nfc_full_name")) {
                    try {
                        with(data) {
                            val nfcFullName = optStringValue("nfc_full_name")
                            val nfcMrz = optStringValue("nfc_mrz")
                            val nfcFeatures = optStringValue("nfc_features")
                            val nfcFatherName = optStringValue("nfc_father_name")
                            val nfcOrigin = optStringValue("nfc_origin")
                            val nfcGivenDate = optStringValue("nfc_given_date")
                            val nfcOldIdNumber = optStringValue("nfc_old_idnumber")
                            val nfcAddress = optStringValue("nfc_address")
                            val nfcIdNumber = optStringValue("nfc_idnumber")
                            val nfcEthnic = optStringValue("nfc_ethnic")
                            val nfcGender = optStringValue("nfc_gender")
                            val nfcMotherName = optStringValue("nfc_mother_name")
                            val nfcDueDate = optStringValue("nfc_duedate")
                            val nfcNationality = optStringValue("nfc_nationality")
                            val nfcReligion = optStringValue("nfc_religion")
                            val nfcImage = optStringValue("nfc_image")
                            val nfcDob = optStringValue("nfc_date_of_birth")
                            // Arguments are positional and must follow the NfcInfo constructor
                            // order; the 17th (partner name) is always empty.
                            TrueIdSessionState.nfcInfo = NfcInfo(
                                nfcMrz,
                                nfcIdNumber,
                                nfcDob,
                                nfcGivenDate,
                                nfcOldIdNumber,
                                nfcFullName,
                                nfcGender,
                                nfcNationality,
                                nfcEthnic,
                                nfcReligion,
                                nfcOrigin,
                                nfcAddress,
                                nfcFeatures,
                                nfcDueDate,
                                nfcFatherName,
                                nfcMotherName,
                                "",
                                nfcImage
                            )
                            // SUCCESS is set only after NfcInfo is built, so a constructor
                            // exception never leaves SUCCESS with null info.
                            TrueIdSessionState.nfcStatus = NFCStatus.SUCCESS.state
                        }
                        return true
                    } catch (ex: Exception) {
                        // Restores the reset state, and control then falls through to the final
                        // return false.
                        ex.printStackTrace()
                        TrueIdSessionState.nfcInfo = null
                        TrueIdSessionState.nfcStatus = NFCStatus.IGNORED.state
                    }
                } else {
                    // A decoding failure takes precedence over tampering. Decoding 1 with tampered
                    // 1 gives DECRYPTION_FAILED. Both statuses 0 but no nfc_full_name gives
                    // IGNORED.
                    TrueIdSessionState.nfcStatus =
                        if (nfc_decoding_status == 1) NFCStatus.DECRYPTION_FAILED.state
                        else if (nfc_tampered_status == 1) NFCStatus.FAKE_DETECTED.state
                        else NFCStatus.IGNORED.state
                    // Returns true even for failure statuses, because a status was recorded. false
                    // means only that reading the response threw.
                    return true
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }
            // Reached only after the inner catch has handled a failure while building NfcInfo.
            return false
        }

        /**
         * Writes the bitmap to a temporary JPEG, stamps EXIF tags including the request JSON,
         * reads the bytes back, deletes the file and returns base64 text without line breaks.
         */
        fun encodeBitmapToBase64(bitmap: Bitmap): String {
            val currentActivity = getActivity()
            val context = currentActivity.applicationContext
            // Prefer a "TrueID" folder in the cache directory, else fall back to the files directory
            val outputDirectory = if (context.cacheDir == null) {
                null
            } else {
                // mkdirs also returns false for an existing directory, so the exists check below
                // decides which folder is used.
                File(context.cacheDir, "TrueID").apply { mkdirs() }
            }
            val saveDirectory =
                if (outputDirectory != null && outputDirectory.exists()) outputDirectory else context.filesDir

            val saveFile = File(saveDirectory, "Image-${System.currentTimeMillis()}.jpg")

            try {
                saveFile.createNewFile();
                val fos = FileOutputStream(saveFile)

                // JPEG quality of 98 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fos)

                fos.flush();
                fos.close();
            } catch (ex: Exception) {
                // An exception while writing is only printed. The EXIF step still runs on whatever
                // the file holds.
                ex.printStackTrace()
            }
            // Attribute changes are written to the file only when saveAttributes runs.
            val exif = ExifInterface(saveFile.absolutePath)
            exif.setAttribute(ExifInterface.TAG_COPYRIGHT, "trueID")
            exif.setAttribute(ExifInterface.TAG_MAKE, DeviceInfo(getActivity()).manufacturer)
            exif.setAttribute(ExifInterface.TAG_MODEL, DeviceInfo(getActivity()).model)
            exif.setAttribute(
                ExifInterface.TAG_SOFTWARE,
                "A-${DeviceInfo(getActivity()).sdkVersion}-Build-2.2.15-Type-release"
            )
            val sdkInt = Build.VERSION.SDK_INT
            // Same table as getUserAgent, except that anything below 5.1 is labelled 5.0 here.
            val osName = when {
                sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> "Android 15"
                sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> "Android 14"
                sdkInt >= Build.VERSION_CODES.TIRAMISU -> "Android 13"
                sdkInt >= Build.VERSION_CODES.S_V2 -> "Android 12L"
                sdkInt >= Build.VERSION_CODES.S -> "Android 12"
                sdkInt >= Build.VERSION_CODES.R -> "Android 11"
                sdkInt >= Build.VERSION_CODES.Q -> "Android 10"
                sdkInt >= Build.VERSION_CODES.P -> "Android 9 (Pie)"
                sdkInt >= Build.VERSION_CODES.O -> "Android 8 (Oreo)"
                sdkInt >= Build.VERSION_CODES.N -> "Android 7 (Nougat)"
                sdkInt >= Build.VERSION_CODES.M -> "Android 6 (Marshmallow)"
                sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1 -> "Android 5.1 (Lollipop MR1)"
                else -> "Android 5.0 (Lollipop)"
            }
            // Language chosen in the app's locale settings, defaulting to the system language
            val selectedLanguage = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("Locale.Helper.Selected.Language", Locale.getDefault().language)
            // Extends the user-agent format with the build constant and the display name of the
            // chosen language. For example, "vi" gives "Vietnamese" on an English-locale device.
            exif.setAttribute(
                "User-Agent",
                "trueid|sdk|Android|" + osName + "|vng.com.vn.trueid|" + Build.MODEL + "|2.2.15|24072422|" +
                        selectedLanguage?.let { Locale(it).displayLanguage }
            )
            // Stored as epoch milliseconds in decimal text.
            exif.setAttribute(ExifInterface.TAG_DATETIME, "${System.currentTimeMillis()}")
            // Both tags receive the same JSON, which is built separately for each.
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, buildRequestJson())
            exif.setAttribute(ExifInterface.TAG_MAKER_NOTE, buildRequestJson())
            exif.saveAttributes()
            // The file is read back only after saveAttributes, so the encoded bytes include the
            // EXIF tags.
            val binaryImage = saveFile.readBytes()
            val base64Image = Base64.encodeToString(binaryImage, Base64.NO_WRAP)
            // The file is deleted once read, so it remains on disk only if an exception escaped
            // earlier.
            if (saveFile.exists()) saveFile.delete()
            return base64Image
        }

        /**
         * Declared external, so its body comes from a native library that must be loaded before
         * the first call; otherwise the call throws UnsatisfiedLinkError.
         */
        external fun getSSLCertificatePining(keystoreAlias: String): String

    }
}
