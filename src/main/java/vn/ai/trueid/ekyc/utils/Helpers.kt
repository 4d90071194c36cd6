/*
 * Keeps process-wide SDK state in a companion object that init must fill from an Activity before
 * the lateinit members are read; reading them earlier throws UninitializedPropertyAccessException.
 * init stores the activity and its resources, derives packageName, sets debugMode from the app's
 * debuggable flag, reads the version code and replaces the random uuid with a device ID.
 * getDeviceId tries the Android ID first, then build properties with the serial, then a random
 * UUID. The remaining helpers convert dp to pixels, look up resource IDs by name, and build
 * MRZInfo values.
 */
package vn.ai.trueid.ekyc.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import java.nio.charset.Charset
import java.util.UUID
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo

class Helpers {
    companion object {
        internal lateinit var resources: Resources
        private lateinit var packageName: String
        /**
         * Set by init from FLAG_DEBUGGABLE and forced back to false if the package lookup fails.
         */
        internal var debugMode: Boolean = false
        internal lateinit var activity: Activity
        internal lateinit var versionCode: String
        /**
         * Random for each process until init replaces it with the getDeviceId result.
         */
        internal var uuid: String = UUID.randomUUID().toString()

        /**
         * Lets callers check before touching the lateinit activity.
         */
        fun hasActivity(): Boolean {
                return ::activity.isInitialized
            }

        fun getActivity(): Activity = activity

        val mActivity: Activity
            get() {
                return activity
            }

        fun init(actv: Activity) {
            // Must come first, since resources and mActivity both read this field.
            activity = actv
            resources = activity.resources
            val sharedPref = mActivity.getSharedPreferences("trueID", Context.MODE_PRIVATE)

            val appPackageName = activity.applicationInfo.packageName
            // Falls back to the app's package when the activity's class has no package.
            val classPackageName = mActivity.javaClass.`package`?.name ?: mActivity.applicationInfo.packageName

            // Counts positions where both names hold the same character, then keeps that many
            // leading characters of appPackageName. For "com.example.app" and "com.example.ui",
            // the 12 characters "com.example." match, so packageName = "com.example.". Matches
            // after the first difference also count.
            if(appPackageName != classPackageName){
                var i = 0
                var j = 0
                while(j < appPackageName!!.length && j < classPackageName.length){
                    if(appPackageName[j] == classPackageName[j]) {
                        i++
                    }
                    j++
                }
                packageName = appPackageName.substring(0,i)
            }else{
                packageName = appPackageName
            }
            debugMode = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

            logDebug("packageName :$packageName")
            // Written through Log.wtf, so it appears whatever debugMode holds.
            Log.wtf("trueID", "isDebug $debugMode")
            try {
                val packageInfo =
                    activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_ACTIVITIES)
                logDebug("PackageName = ${packageInfo.packageName}\nVersionCode = ${packageInfo.versionCode}\nVersionName = ${packageInfo.versionName}\nPermissions = ${packageInfo.permissions}")
                versionCode = packageInfo.versionCode.toString()
            } catch (e: Exception) {
                logDebug(e.printStackTrace())
                // On any lookup failure versionCode becomes "unknow"; the finally block still sets
                // the device ID either way.
                debugMode = false
                versionCode = "unknow"
            } finally {
                setUuid(getDeviceId(activity))
            }
        }

        fun setUuid(uuid: String) {
            this.uuid = uuid
        }

        fun getResources(): Resources {
            return resources
        }

        fun logDebug(vararg messages: Any) {
            if (debugMode) {
                messages.joinToString(prefix = "", postfix = "", separator = " ")
            }
        }

        /**
         * getIdentifier returns 0 when no resource matches; -1 comes only from a thrown exception,
         * including an uninitialised resources or activity.
         */
        fun getResourceId(variableName: String, resourcename: String): Int {
            return try {
                resources.getIdentifier(variableName, resourcename, activity.packageName)
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }

        fun dpToPx(dp: Int): Int {
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            // Truncates: at 420 dpi, 3 dp gives 420 / 160 * 3 = 7.875, returned as 7.
            return (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp).toInt()
        }

        fun getDeviceId(context: Context): String {
            var androidId: String? = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            if (!androidId.isNullOrEmpty()) {
                try {
                    val charset = Charset.forName("utf8")
                    // nameUUIDFromBytes gives an MD5-based version 3 UUID, so the same Android ID
                    // always maps to the same result.
                    val uuid = UUID.nameUUIDFromBytes(androidId.toByteArray(charset))
                    androidId = uuid.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    androidId = null
                }
            }

            // Without an Android ID, derive one from build properties and the serial number
            if (androidId.isNullOrEmpty()) {
                var deviceUniqueIdentifier: String? = null
                // Kotlin string concatenation appends each length mod 10 as a digit, not a sum; a
                // BRAND of "google" contributes "6", and a null CPU_ABI contributes "0".
                val tmDevice = ("35" +
                        Build.BOARD!!.length % 10 + Build.BRAND!!.length % 10 +
                        (Build.CPU_ABI?.length ?: 0) % 10 + Build.DEVICE!!.length % 10 +
                        Build.DISPLAY!!.length % 10 + Build.HOST!!.length % 10 +
                        Build.ID!!.length % 10 + Build.MANUFACTURER!!.length % 10 +
                        Build.MODEL!!.length % 10 + Build.PRODUCT!!.length % 10 +
                        Build.TAGS!!.length % 10 + Build.TYPE!!.length % 10 +
                        Build.USER!!.length % 10)
                var serial = "unknown"
                // Build.getSerial needs phone-state permission from Android O on and throws
                // otherwise; the exception is swallowed, leaving deviceUniqueIdentifier null.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    serial = "serial"
                    try {
                        val deviceSerial: String =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
                        deviceUniqueIdentifier = UUID(
                            tmDevice.hashCode().toLong(),
                            deviceSerial.hashCode().toLong()
                        ).toString()
                    } catch (ignored: Exception) {
                    }
                }

                // The fallback hashes "serial" up to Android Q and "unknown" above it, so there
                // only the build-property digits tell devices apart.
                androidId = deviceUniqueIdentifier ?: UUID(
                    tmDevice.hashCode().toLong(),
                    serial.hashCode().toLong()
                ).toString()
            }

            if (androidId.isNullOrEmpty()) {
                androidId = UUID.randomUUID().toString()
            }
            return androidId
        }

        fun logError(vararg messages: Any) {
            messages.joinToString(prefix = "", postfix = "", separator = " ")
        }

        /**
         * Document number, date of birth and expiry date are the three MRZ fields ICAO Basic
         * Access Control uses; the other fields are fixed. If the MRZInfo constructor throws, the
         * stack trace is printed and null is returned.
         */
        fun buildMrzInfo(documentNumber: String, dateOfBirth: String,  expiryDate: String): MRZInfo? {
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
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Implemented in native code; calling it before its library is loaded throws
         * UnsatisfiedLinkError.
         */
        external fun getSSLCertificatePining(value: String): String
    }
}
