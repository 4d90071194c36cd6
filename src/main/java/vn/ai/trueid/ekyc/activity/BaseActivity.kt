/*
 * Base activity that applies a saved language before attaching its context, hides the action bar,
 * keeps the status bar transparent and dismisses the shared DialogHolder dialog on pause. The
 * language is read from the "Locale.Helper.Selected.Language" key in the default
 * SharedPreferences, falling back to the device language, and is then written back. The updated
 * application resources are published to Helpers.resources.
 */
package vn.ai.trueid.ekyc.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import unnamed.DialogHolder
import unnamed.setTransparentStatusBar
import vn.ai.trueid.ekyc.utils.Helpers

open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        // Chuẩn bị lưu trữ
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(base)
        val defaultLanguage = Locale.getDefault().language
        // 1. Lấy từ Preference
        val selectedLanguage = sharedPreferences.getString("Locale.Helper.Selected.Language", defaultLanguage)
        val editor = PreferenceManager.getDefaultSharedPreferences(base).edit()
        editor.putString("Locale.Helper.Selected.Language", selectedLanguage ?: "en")
        editor.apply()
        editor.commit()
        var context: Context = base

        // Build a locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locale = Locale(selectedLanguage ?: "en")
            Locale.setDefault(locale)
            val configuration = base.resources.configuration
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            base.resources.updateConfiguration(configuration, base.resources.displayMetrics)
            context = base.createConfigurationContext(configuration)
        } else {
            val locale = Locale(selectedLanguage ?: "en")
            Locale.setDefault(locale)
            val res = base.resources
            val configuration = res.configuration
            configuration.locale = locale
            // The layout direction and setLocale calls are guarded because they need API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(locale)
                configuration.setLocale(locale)
            }
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        super.attachBaseContext(context)

        // Set language for app
        Helpers.logDebug("attachBaseContext : set language")
        // Locale.setDefault has already been called with the stored language, so this is that
        // language and not the device's original one.
        val systemLanguage = Locale.getDefault().language
        val appLanguage = PreferenceManager.getDefaultSharedPreferences(base)
                .getString("Locale.Helper.Selected.Language", systemLanguage)
        val customLocale = when (appLanguage) {
            null -> null
            else -> Locale(appLanguage)
        }
        // After super.attachBaseContext, baseContext is the attached context. The locale is
        // applied to its resources and to the application's resources so both resolve strings in
        // the same language.
        val configuration = this@BaseActivity.baseContext.resources.configuration
        configuration.setLocale(customLocale)
        this@BaseActivity.baseContext.resources.updateConfiguration(configuration, this@BaseActivity.baseContext.resources.displayMetrics)
        this@BaseActivity.baseContext.applicationContext.resources.updateConfiguration(configuration, this@BaseActivity.baseContext.resources.displayMetrics)

        Helpers.resources = this@BaseActivity.baseContext.applicationContext.resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setTransparentStatusBar(this)
    }

    override fun onPause() {
        // The dialog is dismissed only if it is showing, and the shared reference is cleared
        // either way so no dialog is kept past the pause.
        DialogHolder.dialog?.also {
            if (it.isShowing) {
                DialogHolder.dialog?.dismiss()
            }
        }
        DialogHolder.dialog = null
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Transparency is applied again whenever the window regains focus.
        if (hasFocus) {
            setTransparentStatusBar(this)
        }
    }

}
