/*
 * Runs the NFC chip-reading step of an identity check: it shows an intro screen, and when the user
 * taps start it turns on foreground dispatch so tag intents reach this fragment through
 * handleNewIntent or onReadTag. Each tag intent is checked against the MRZ data held in ScanState,
 * and a coroutine is launched to read and submit the chip. A shared isReading flag, set by
 * readTask and cleared by stopNfcRead, feeds a timer on the main looper that decides when the
 * sheet should close. Errors and results go through ScanState and viewModel, and the NFC settings
 * prompts share one static AlertDialogManager.dialog. onCreateView must run before any method that
 * unwraps viewBinding.
 */
package unnamed

import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jmrtd.lds.icao.MRZInfo

import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.models.EkycError
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.ekyc.utils.Helpers.Companion.hasActivity
import vn.ai.trueid.ekyc.utils.Helpers.Companion.logDebug
import vn.ai.trueid.ekyc.utils.Helpers.Companion.logError
import vn.ai.trueid.ekyc.views.ThemeColors
import vng.com.vn.trueid.hide
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.setHtmlText as setTextSafely
import vng.com.vn.trueid.setMargins
import vng.com.vn.trueid.setVectorPathColor
import vng.com.vn.trueid.show

open class NfcScanFragment : BaseScanFragment(), NfcIntentReceiver {
    /**
     * Null until onCreateView builds it, so every viewBinding!! call after that point throws if it
     * is made before the view exists.
     */
    var viewBinding: NfcBinding? = null
    /**
     * Only one read runs at a time, because a new tag intent cancels this job while it is still
     * active.
     */
    var readNfcJob: Job? = null
    /**
     * Set by readTask and cleared by stopNfcRead; checkReadTimeout reads it to choose between
     * closing the sheet and waiting longer.
     */
    var isReading: Boolean = false

    /**
     * Shows a progress dialog that cannot be cancelled and stores it in the static
     * DialogHolder.dialog, so other code can find and dismiss it. Any earlier dialog kept there is
     * replaced without being dismissed.
     */
    open fun submitDataToServer(mapData: Map<String, Any>) {
        logDebug("NFC submitDataToSever submitDataToSever")
        val activity = ekycActivity
        DialogHolder.dialog = Dialog(activity)
        DialogHolder.dialog!!.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.authen_progress_dialog)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
            val progressBar = findViewById<View>(R.id.trueProgressViewBar) as ProgressBar
            progressBar.isIndeterminate = true

            val drawable: Drawable = progressBar.indeterminateDrawable
            // Used when the theme gives no usable primary color.
            val defaultColor = if (hasActivity()) Helpers.activity.getString(R.color.true_primary_color) else "#1780DE"

            // Only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars) pass the check. For example,
            // "#1780DE" tints the spinner, while "1780DE" has no leading "#" and so gets null,
            // which falls back to defaultColor.
            val color = if (AuthenticationID.uiConfigTheme.has("primaryColor")) {
                AuthenticationID.uiConfigTheme.getString("primaryColor")?.takeIf { it.startsWith("#") && (it.length == 7 || it.length == 9) }
            } else null

            drawable.setColorFilter(
                Color.parseColor(color ?: defaultColor),
                PorterDuff.Mode.MULTIPLY
            )
            // The window is made not focusable before show() so that showing it does not take
            // focus and bring the system bars back. The flag is cleared again after the immersive
            // flags are applied.
            setCanceledOnTouchOutside(false)
            // Disable IME/keyboard focus for this dialog
            window?.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            show()
            // Immersive full screen while the dialog is shown
            window?.decorView?.systemUiVisibility =
                ( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
                window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * The base version reads nothing: it only sets isReading, which keeps the timeout check
     * re-arming, and returns null.
     */
    open fun readTask(intent: Intent): Map<String, Any>? {
        logDebug("NFC readTask readTask")
        logDebug("NFC startRead")
        isReading = true
        return null
    }

    /**
     * Clearing isReading lets the next timeout check dismiss the sheet. The retry button is shown
     * on the UI thread because this may be called from a worker.
     */
    open fun stopNfcRead() {
        logDebug("NFC stopRead")
        isReading = false
        ekycActivity.runOnUiThread { showRetryButton() }
    }

    private fun showRetryButton() {
        viewBinding!!.run { btnTry.show() }
    }
    /**
     * Any intent that is not a tag or tech discovery still reaches super, but it starts no read.
     */
    override fun handleNewIntent(intent: Intent) {
        logDebug("NFC onNewIntent ")
        if (NfcAdapter.ACTION_TAG_DISCOVERED != intent.action && NfcAdapter.ACTION_TECH_DISCOVERED != intent.action) {
            super.handleNewIntent(intent)
            logError("NFC onNewIntent NfcAdapter.ACTION_TAG_DISCOVERED != intent.action && NfcAdapter.ACTION_TECH_DISCOVERED != intent.action")
            return
        }
        super.handleNewIntent(intent)
        // An active earlier read is cancelled before a new one starts, so two reads never run
        // against the chip at once.
        if (readNfcJob?.isActive == true) {
            logError("NFC onNewIntent readNfcJob?.cancel()")
            readNfcJob?.cancel()
        }
        logDebug("NFC handleIntent ")

        // The MRZ from the document scan supplies the access data for the chip. Without it the
        // intent is ignored and no error is reported.
        val mrzInfo: MRZInfo? = ScanState.mrzInfo
        if (mrzInfo == null) {
            logDebug("NFC handleIntent mrzInfo == null")
            return
        }
        with(mrzInfo) {

            // A document number shorter than 9 characters ends the step with error 101. For
            // example, "12345678" has length 8, so it fails here and no read is started.
            if (this.documentNumber.length < 9) {
                logDebug("NFC handleIntent documentNumber.length")
                ScanState.ekycError = EkycError(101, "NFC error")
                viewModel.complete()
                return
            } else {
                logDebug("NFC handleIntent readNfcJob")
                // The job is tied to the fragment lifecycle. The chip is read off the main thread;
                // its data, with the enrollment ids, is submitted only when the read returns some.
                readNfcJob = lifecycleScope.launch {
                    nfcSubmitCoroutine(intent)
                }
            }
        }
    }

    /**
     * Tag callbacks from NfcIntentReceiver take the same path as new intents to the activity.
     */
    override fun onReadTag(intent: Intent) = handleNewIntent(intent)

    /**
     * The base version ignores mapData and returns an empty map.
     */
    open fun initNfcData(mapData: Map<String, Any>): Map<String, Any> {
        logDebug("NFC initDataNFC initDataNFC")
        return mapOf()
    }
    open fun clearState() {

    }

    /**
     * While the sheet is showing and a read is still flagged as reading, the check re-arms every
     * 90 s. If it is not reading, the sheet is dismissed. If the sheet is not showing, no further
     * check is scheduled.
     */
    private fun checkReadTimeout() {
        // isSheetShowing returns false in this class, so the check only does anything when a
        // subclass reports a visible sheet.
        if (isSheetShowing()) {
            if (!isReading) {
                dismissBottomSheet()
            } else {
                scheduleAutoClose(90000L)
            }
        }
    }

    open fun dismissBottomSheet() {
        logDebug("dismissBottomSheet")

    }

    open fun isSheetShowing(): Boolean {
        return false
    }
    /**
     * A new Handler is created on the main looper for each call, and nothing removes the posted
     * callbacks. This means every scheduled check runs even if the sheet was closed in another
     * way.
     */
    fun scheduleAutoClose(delayMillis: Long) {
        logDebug("autoCloseBottomSheet")
        Handler(Looper.getMainLooper()).postDelayed({
            checkReadTimeout()
        }, delayMillis)
    }

    /**
     * Shows the NFC prompt if needed and returns whether NFC is on. The positive button opens the
     * settings. The dismiss button is passed only when skipping NFC is allowed, and null
     * otherwise.
     */
    fun checkNfcAvailable():Boolean {
        return NfcChecker.checkNfcEnabled(true,ekycActivity,
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onNfcSettingsClick(v)
                    }
                }, if(AuthenticationID.isShowSkipNFC())object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onDismissClick(v)
                    }
                } else null)
    }

    /**
     * The first check comes after 60 s. After that, checkReadTimeout re-arms every 90 s for as
     * long as a read is flagged.
     */
    open fun showBottomSheet() {
        logDebug("showBottomSheet")
        scheduleAutoClose(60000L)
    }
    open fun startNfcReader() {
        logDebug("NFC startReader")
        
        val activity = ekycActivity
        
        // On a device without NFC the adapter is null and nothing is enabled.
        NfcAdapter.getDefaultAdapter(activity)?.let { adapter ->
            val nfcPendingIntent = PendingIntent.getActivity(
                activity, 0,
                Intent(activity, activity.javaClass).apply { 
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) 
                },
                PendingIntent.FLAG_MUTABLE
            )
            logError("DeviceInfoHelper NFC startReader")
            // With null filters and tech lists, every discovered tag is sent to this activity
            // while it is in the foreground.
            adapter.enableForegroundDispatch(activity, nfcPendingIntent, null, null)
        }
    }

    /**
     * Undoes startNfcReader. It is called on lock-out and does nothing when the device has no
     * adapter.
     */
    open fun stopNfcReader() {
        logError("NFC stopReader")

        val activity = ekycActivity

        NfcAdapter.getDefaultAdapter(activity)?.let { adapter ->
            logError("DeviceInfoHelper NFC stopReader")
            adapter.disableForegroundDispatch(activity)
        }
    }
    /**
     * Uses onNegative for the settings action, unlike checkNfcAvailable, and passes no dismiss
     * listener.
     */
    fun showNfcSettingsDialog() {
        val onNfcSettingsClick = View.OnClickListener { onNfcSettingsButtonClick(it) }
        NfcChecker.checkNfcEnabled(true,ekycActivity, onNegative = onNfcSettingsClick)
    }

    /**
     * Dismisses and forgets the shared dialog before opening NFC settings, so onResume does not
     * find a stale dialog when the user comes back. It launches from the activity.
     */
    private fun onNfcSettingsClick(it: View) {
        AlertDialogManager.dialog?.let {
            if (it.isShowing) {
                AlertDialogManager.dialog?.dismiss()
            }
        }
        AlertDialogManager.dialog = null
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        ekycActivity.startActivity(intent)
    }

    /**
     * Same as onNfcSettingsClick, but it starts the settings screen through the fragment's own
     * startActivity.
     */
    private fun onNfcSettingsButtonClick(it: View) {
        AlertDialogManager.dialog?.let {
            if (it.isShowing) {
                AlertDialogManager.dialog?.dismiss()
            }
        }
        AlertDialogManager.dialog = null
        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    }
    /**
     * The reference is cleared only when a dialog exists, which leaves a null reference unchanged.
     */
    private fun onDismissClick(v: View) {
        AlertDialogManager.dialog?.let {
            if (it.isShowing) {
                AlertDialogManager.dialog?.dismiss()
            }
            AlertDialogManager.dialog = null
        }
    }
    // Lifecycle
    override fun onAttachFragment(fragment: Fragment) {
        logDebug("onAttachFragment onAttachFragment")
        super.onAttachFragment(fragment)
        // A null adapter means the device has no NFC hardware, so no prompt is shown. A present
        // but disabled adapter leads to the settings prompt.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(ekycActivity)

        if (nfcAdapter == null) {
            return
        }// Device does not support NFC
        if (!nfcAdapter.isEnabled) {
            showNfcSettingsDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The views are looked up by hand, and each one is required.
        val view = inflater.inflate(R.layout.authen_fragment_nfc, container, false)

        // A missing child view fails the same way as a generated view binding
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The cast fails with a ClassCastException if the root of the layout is not a
        // ConstraintLayout.
        viewBinding = NfcBinding(
            root = view as ConstraintLayout,
            btnBack = findRequiredView(R.id.btnBack),
            btnSkip = findRequiredView(R.id.btnSkip),
            btnStart = findRequiredView(R.id.btnStart),
            btnTry = findRequiredView(R.id.btnTry),
            icoWatermark = findRequiredView(R.id.icoWatermark),
            progressBarLayout = findRequiredView(R.id.progressBarLayout),
            titleTop = findRequiredView(R.id.titleTop),
            tvNFCScanIntroMessage1 = findRequiredView(R.id.tvNFCScanIntroMessage1),
            tvNFCScanIntroMessage2 = findRequiredView(R.id.tvNFCScanIntroMessage2),
            tvNFCScanIntroMessage3 = findRequiredView(R.id.tvNFCScanIntroMessage3),
            tvNFCScanIntroTitle1 = findRequiredView(R.id.tvNFCScanIntroTitle1),
            tvNFCScanIntroTitle2 = findRequiredView(R.id.tvNFCScanIntroTitle2),
            tvNFCScanIntroTitle3 = findRequiredView(R.id.tvNFCScanIntroTitle3),
            tvNFCScanIntroTitleTop = findRequiredView(R.id.tvNFCScanIntroTitleTop),

            // Processing state
            tvNFCScanProcessingMessage = findRequiredView(R.id.tvNFCScanProcessingMessage),

            // View containers
            viewNFCScanIntro = findRequiredView(R.id.viewNFCScanIntro),
            viewNFCScanProcessing = findRequiredView(R.id.viewNFCScanProcessing),

            // Views
            viewScroll = findRequiredView(R.id.viewScroll)
        )

        return view
    }

    override fun onResume() {
        // When NFC is off and skipping is not allowed, the step cannot go on: state is reset and
        // the flow ends with error 103. Otherwise the prompt is shown, and it offers a close
        // button only when skipping is allowed.
        val isNfcEnabled = NfcChecker.checkNfcEnabled(false, ekycActivity)
        if (!isNfcEnabled && !AuthenticationID.isShowSkipNFC()) {
            ScanState.resetState()
            ScanState.ekycError = EkycError(103)
            viewModel.complete(null)
        } else {
            NfcChecker.checkNfcEnabled(true, ekycActivity,
                View.OnClickListener { onOpenNfcSettingsClick(it) },
                if (AuthenticationID.isShowSkipNFC()) View.OnClickListener { onCloseClick(it) } else null)
        }
        super.onResume()
    }

    /**
     * Listeners and text come first, then colors, then text styles. All three steps need the
     * binding that onCreateView created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        applyTheme()
        viewBinding!!.run {
            titleTop.applyTextStyle()
            tvNFCScanProcessingMessage.applyTextStyle()
            tvNFCScanIntroTitleTop.applyTextStyle()
            tvNFCScanIntroTitle1.applyTextStyle()
            tvNFCScanIntroTitle2.applyTextStyle()
            tvNFCScanIntroTitle3.applyTextStyle()
            tvNFCScanIntroMessage1.applyTextStyle()
            tvNFCScanIntroMessage2.applyTextStyle()
            tvNFCScanIntroMessage3.applyTextStyle()
            btnSkip.applyTextStyle()
        }
    }

    // Internal User actions
    private fun onRetryClick(v : View) {
        // The retry button hides itself, so each click counts once.
        v.hide()
        // Once the count reaches maxRetry, the flow ends in lock-out and foreground dispatch is
        // turned off. For example, with retryCount at 2 and maxRetry 3, the click raises it to 3
        // and locks out, while a lower count just reopens the sheet.
        retryCount++
        if (retryCount >= AuthenticationID.maxRetry()) {
            ScanState.resetState()
            ScanState.ekycError = EkycError(SecurityEx.LOCK_OUT.code, SecurityEx.LOCK_OUT.toString())
            viewModel.complete()
            stopNfcReader()
            return
        }
        showBottomSheet()
    }
   /**
    * Nothing happens while NFC is off. If it is on, dispatch starts before the sheet appears, and
    * the intro view is swapped for the processing view.
    */
   private fun onStartClick(v : View) {
        if (checkNfcAvailable()) {
            startNfcReader()
            v.hide()
            showBottomSheet()
            viewBinding!!.run {
                viewNFCScanProcessing.show()
                viewNFCScanIntro.hide()
            }
        }
    }
    /**
     * Same as onNfcSettingsClick. It is wired as the positive button of the onResume prompt.
     */
    private fun onOpenNfcSettingsClick(v : View) {

        AlertDialogManager.dialog?.let {
            if (it.isShowing) {
                AlertDialogManager.dialog?.dismiss()
            }
        }
        AlertDialogManager.dialog = null
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        ekycActivity.startActivity(intent)
    }

    /**
     * Closes the onResume prompt without opening settings, which leaves the step on screen so the
     * user can skip.
     */
    private fun onCloseClick(v: View) {
        AlertDialogManager.dialog?.let {
            if (it.isShowing) {
                AlertDialogManager.dialog?.dismiss()
            }
        }
        AlertDialogManager.dialog = null
    }
    private fun onSkipClick(v : View) {
        // Goes to the next step without reading the chip. The button is only shown when skipping
        // is allowed.
        viewModel.nextStep()
    }
    /**
     * Goes back by restarting the flow through viewModel.start().
     */
    private fun onBackButtonClick(v : View) {
        viewModel.start()
    }
    /**
     * The binding is captured here and styled on the UI thread, so it is safe to call from a
     * background callback.
     */
    open fun applyTheme() {
        viewBinding!!.run {
            ekycActivity.runOnUiThread{ applyStyles(this) }
        }
    }
    private fun applyStyles(binding: NfcBinding) {
        val closeColor = ThemeColors.closeColor
        binding.btnBack.setVectorPathColor(ekycActivity, R.drawable.true_ic_close, "close_color", closeColor)
        // The top padding uses the status bar height so the close button sits below the status
        // bar.
        binding.btnBack.setPadding(ThemeColors.defaultSpacing, getStatusBarHeight(), ThemeColors.defaultSpacing, ThemeColors.defaultSpacing)

        binding.root.setBackgroundColor(ThemeColors.backgroundColor)

        binding.titleTop.setTextColor(ThemeColors.titleColor)
        binding.tvNFCScanIntroTitleTop.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanProcessingMessage.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroTitle1.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroTitle2.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroTitle3.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroMessage1.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroMessage2.setTextColor(ThemeColors.textColor)
        binding.tvNFCScanIntroMessage3.setTextColor(ThemeColors.textColor)

        binding.btnSkip.setMargins(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.smallSpacing)
        binding.btnStart.setMargins(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.smallSpacing)
        binding.btnTry.setMargins(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.smallSpacing)
        binding.viewScroll.setMargins(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, 0)

        // Start and retry share the step colors, while skip is drawn as an outlined button in the
        // secondary color.
        binding.btnStart.setTextColor(ThemeColors.stepBarBackgroundColor)
        binding.btnStart.background = createStepDrawable()

        binding.btnTry.setTextColor(ThemeColors.stepBarBackgroundColor)
        binding.btnTry.background = createStepDrawable()

        binding.btnSkip.setTextColor(ThemeColors.secondaryColor)
        binding.btnSkip.background =
            GradientDrawable().apply {
                cornerRadius = ThemeColors.borderRadius
                setStroke(1,ThemeColors.secondaryColor )
            }

        // The white watermark is used on a dark background and the dark one on a light background.
        // The watermark is then hidden entirely if the config turns it off.
        val isDarkColor = ThemeColors.isDarkColor(ThemeColors.backgroundColor)
        val imgWatermark = if (isDarkColor) R.drawable.trueid_watermark_white else R.drawable.trueid_watermark_dark
        binding.icoWatermark.setImageResource(imgWatermark)
        if(!AuthenticationID.isShowWatermark()) {
            binding.icoWatermark.hide()
        }
        // Marks this screen's position in the step bar with the "SCANNFC" key.
        setupStepBar(binding.progressBarLayout, "SCANNFC")

    }
    // Common Setup logic
    open fun setupViews() {
        // The only place the buttons are connected to their handlers, so onViewCreated must run
        // setupViews before any button can respond.
        viewBinding!!.run {
            titleTop.setTextSafely(titleTop.resources.getString(R.string.true_id_nfc_scan))

                btnBack.setOnClickListener {
                    onBackButtonClick(it)
                }

                btnSkip.setOnClickListener {
                    onSkipClick(it)
                }

                btnStart.setOnClickListener{
                    onStartClick(it)
                }
            // Skip stays in its layout-default visibility unless skipping is allowed.
            if(AuthenticationID.isShowSkipNFC()) {
                btnSkip.show()
            }
                btnTry.setOnClickListener{
                    onRetryClick(it)
                }

        }
    }
}
