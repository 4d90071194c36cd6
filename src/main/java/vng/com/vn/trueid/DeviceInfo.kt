/*
 * Gathers device identity from android.os.Build when constructed and offers NFC and
 * system-property helpers. The model name is normalised by readModelName, while release, SDK level
 * and fingerprint are copied as they are. The nested NfcHelper asks NfcManager whether an adapter
 * exists and is on, and may show a dialog through AlertDialogHolder. SystemPropertyReader reads a
 * property by reflection on android.os.SystemProperties and falls back to a getprop process; its
 * cached Method and its disable flag live in the companion object and are shared by every call.
 */
package vng.com.vn.trueid

import android.annotation.SuppressLint
import android.content.Context
import android.nfc.NfcManager
import android.os.Build
import android.view.View
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.Locale
import vng.com.vn.trueid.utils.Helpers

internal class DeviceInfo(context: Context) {
    /**
     * Raw manufacturer string, kept separately from the combined name in model.
     */
    val manufacturer: String = Build.MANUFACTURER
    val model: String
    val release: String
    val sdkVersion: Int
    val fingerprint: String

    init {
        // The remaining build fields are read but not kept.
        Build.BRAND
        Build.TYPE
        Build.VERSION.INCREMENTAL
        // model is assigned here in init, so readModelName runs once per DeviceInfo.
        this.model = readModelName()
        Build.HARDWARE
        Build.BOARD
        Build.BOOTLOADER
        Build.USER
        Build.HOST
        this.release = Build.VERSION.RELEASE
        this.sdkVersion = Build.VERSION.SDK_INT
        Build.ID
        Build.TIME
        this.fingerprint = Build.FINGERPRINT
        Build.DISPLAY
    }

    /**
     * Builds "manufacturer model" unless the model already starts with the manufacturer
     * (case-insensitive), then upper-cases the first character. For example, manufacturer "acme"
     * with model "Z5" gives "acme Z5" and then "Acme Z5", and model "acme X1" is kept and becomes
     * "Acme X1". An empty result is returned unchanged.
     */
    private fun readModelName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.lowercase(Locale.getDefault())
                .startsWith(manufacturer.lowercase(Locale.getDefault()))
        ) {
            model
        } else {
            "$manufacturer $model"
        }.let {
            if (it.isNotEmpty()) {
                if (it[0].isLowerCase()) StringBuilder().append(it.first().uppercaseChar())
                    .append(it.substring(1)).toString() else it
            } else it
        }
    }

    /**
     * Every DeviceInfo returns the same singleton NfcHelper, so it holds no per-instance data.
     */
    val helper: NfcHelper
        get() = NfcHelper

    object NfcHelper {
        /**
         * Uses the activity from Helpers rather than a passed Context, and is true whenever an
         * adapter exists, even if it is switched off.
         */
        fun isNfcAvailable() =
            (Helpers.getActivity().getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter != null

        /**
         * Returns true only when an adapter exists and is enabled. showDialog controls whether a dialog
         * is shown. No second dialog is opened while AlertDialogHolder's dialog is showing.
         */
        fun checkNfc(
            showDialog: Boolean,
            context: Context,
            onPositiveClick: View.OnClickListener? = null,
            onNegativeClick: View.OnClickListener? = null,
        ): Boolean {
            val defaultAdapter =
                (context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter
            // Enabled adapter: returns true at once and never shows a dialog, whatever showDialog
            // is.
            if (defaultAdapter != null && defaultAdapter.isEnabled) {
                Helpers.logDebug("defaultAdapter != null && defaultAdapter.isEnabled")
                return true
            }

            // No adapter: the true_nfc_404 message is offered with only the positive listener,
            // because the negative one is passed as null.
            if (defaultAdapter == null) {
                if (showDialog) {
                    Helpers.logDebug("defaultAdapter == null")
                    val dialog = AlertDialogHolder.dialog
                    if (dialog == null || !dialog.isShowing) AlertDialogHolder
                        .helper.show(
                        context,
                        context.resources.getString(R.string.true_nfc_404),
                        onPositiveClick,
                        null
                    )
                }

                return false
            }

            // Adapter present but off: the true_nfc_off message gets both listeners.
            if (showDialog) {
                Helpers.logDebug("true_nfc_off")
                val dialog = AlertDialogHolder.dialog
                if (dialog == null || !dialog.isShowing) AlertDialogHolder
                    .helper.show(
                    context,
                    context.resources.getString(R.string.true_nfc_off),
                    onPositiveClick,
                    onNegativeClick
                )
            }

            return false
        }

        object SystemPropertyReader {
            @SuppressLint("PrivateApi")
            fun getProperty(propName: String, defaultResult: String): String {
                // Reflection is tried only until it fails once; the looked-up get(String, String)
                // Method is cached in the companion for later calls.
                if (!reflectionDisabled) {
                    try {
                        if (systemPropertiesGet == null) {
                            val systemProperties =
                                Class.forName("android.os.SystemProperties")
                            systemPropertiesGet = systemProperties
                                .getMethod("get", String::class.java, String::class.java)
                        }
                        val h = systemPropertiesGet!!
                        // A null from invoke is replaced by defaultResult.
                        return h.invoke(null, propName, defaultResult) as String? ?: defaultResult
                    } catch (e: Exception) {
                        // Any exception, including a missing class or method, disables reflection
                        // for the rest of the process, so later calls go straight to getprop.
                        systemPropertiesGet = null
                        reflectionDisabled = true
                    }
                }

                var process: Process? = null
                try {
                    // getprop receives the name and the default as arguments, and the first line
                    // it prints is returned.
                    process =
                        Runtime.getRuntime().exec(arrayOf("getprop", propName, defaultResult))
                    val buffReader = BufferedReader(InputStreamReader(process.inputStream))
                    return buffReader.readLine()
                } catch (e: IOException) {
                    return defaultResult
                } finally {
                    // The process is destroyed on both the return path and the IOException path.
                    process?.destroy()
                }
            }
        }
    }

    companion object {
        /**
         * Null until the first successful lookup, and reset to null when reflection fails.
         */
        private var systemPropertiesGet: Method? = null
        private var reflectionDisabled = false
    }
}
