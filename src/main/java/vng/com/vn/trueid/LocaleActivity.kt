/*
 * Sets the activity's language from a stored preference before its resources load, and tidies the
 * window on pause and on focus. attachBaseContext reads "Locale.Helper.Selected.Language", falling
 * back to the system language and then "en". It applies that locale to a new or updated context,
 * then updates the base and application resources and publishes them through Helpers.resources.
 * Subclasses therefore inherit the chosen locale and the transparent status bar.
 */
package vng.com.vn.trueid

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import vng.com.vn.trueid.utils.Helpers

open class LocaleActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        val systemLang = Locale.getDefault().language
        // The default is the system language, so on first launch the device language is read and
        // then stored as the choice.
        val lang = PreferenceManager.getDefaultSharedPreferences(base)
            .getString("Locale.Helper.Selected.Language", systemLang)
        val editor = PreferenceManager.getDefaultSharedPreferences(base).edit()
        editor.putString("Locale.Helper.Selected.Language", lang ?: "en")
        editor.apply()
        editor.commit()
        val newBase: Context
        // From API 24, a separate configuration context is created from the updated configuration.
        // On older versions the base resources are changed in place and base itself is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locale = Locale(lang ?: "en")
            Locale.setDefault(locale)
            val configuration = base.resources.configuration
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            base.resources.updateConfiguration(configuration, base.resources.displayMetrics)
            newBase = base.createConfigurationContext(configuration)
        } else {
            val locale = Locale(lang ?: "en")
            Locale.setDefault(locale)
            val configuration = base.resources.configuration
            configuration.locale = locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(locale)
                configuration.setLocale(locale)
            }
            base.resources.updateConfiguration(configuration, base.resources.displayMetrics)
            newBase = base
        }
        super.attachBaseContext(newBase)
        Helpers.logDebug("attachBaseContext : set language")
        // After super.attachBaseContext, the preference is read again and applied to both the base
        // and application resources. Helpers.resources then refers to resources in the chosen
        // locale.
        val systemLanguage = Locale.getDefault().language
        val yourLanguage = PreferenceManager.getDefaultSharedPreferences(base).getString("Locale.Helper.Selected.Language", systemLanguage)
        val locale = yourLanguage?.let{
            Locale(it)
        }
        val res = this.baseContext.resources
        val config = res.configuration
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        applicationContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        Helpers.resources = applicationContext.resources
    }
    /**
     * Dismisses any shared progress dialog and clears its reference before pausing, so it is not
     * left attached to a window that is going away.
     */
    override fun onPause() {
        if (ProgressDialogHelper.progressDialog?.isShowing == true)
            ProgressDialogHelper.progressDialog?.dismiss()
        ProgressDialogHelper.progressDialog = null
        super.onPause()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setTransparentStatusBar()
    }

    /**
     * Reapplies the transparent status bar each time the window regains focus, for example after a
     * dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if( hasFocus ){
            setTransparentStatusBar()
        }
    }
}
