/*
 * Runs the NFC chip-reading step of an identity check: it shows an intro screen, gets the chip
 * access key (mrzInfo) and listens for tags through the host activity. Pressing Start checks NFC.
 * It then uses the mrzInfo already in TrueIdSessionState, or builds one from an OCR result, and
 * enables foreground dispatch so that tag intents arrive at handleNewIntent. Once mrzInfo is
 * known, a discovered tag launches a SubmitDataJob in lifecycleScope and replaces any read still
 * active. isReading is set by readNfcTag and cleared by stopRead, and it keeps the bottom-sheet
 * auto-close timer from dismissing during a read. Several open methods, such as onScanDone,
 * shouldAutoClose, initData and dismissBottomSheet, are hooks with near-empty bodies.
 */
package vng.com.vn.trueid

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.utils.Helpers.Companion.logDebug
import vng.com.vn.trueid.utils.Helpers.Companion.logError

/**
 * handleNewIntent overrides the BaseFragment version and passes every intent to the super
 * implementation, whether or not it is an NFC intent.
 */
open class NfcScanFragment : BaseFragment() {
    /**
     * Coroutine of the chip read in progress. A new tag cancels it if it is still active before
     * launching a new job, so the newest tag supersedes the earlier read.
     */
    var readNfcJob: Job? = null
    /**
     * Set by onCreateView. Every other use dereferences it with !!, so calling setupViews,
     * applyTheme, stopRead or the button handlers before the view exists throws a
     * NullPointerException.
     */
    var viewBinding: FragmentNfcBinding? = null
    /**
     * True from readNfcTag until stopRead. While it is true, autoCloseBottomSheet reschedules
     * itself instead of dismissing.
     */
    var isReading: Boolean = false
    /**
     * Marks that the single automatic OCR retry has been used. Nothing in this class clears it, so
     * a later OCR failure on the same fragment goes straight to the error path.
     */
    var ocrRetried = false

    open fun applyTheme() {
        // The binding is read before posting, so a null viewBinding fails here on the calling
        // thread. runOnUiThread runs the block at once when already on the main thread, as it is
        // when called from onViewCreated.
        val binding = viewBinding!!
        hostActivity.runOnUiThread {
            binding.apply {
                btnBack.setVectorPathColor(hostActivity, R.drawable.true_ic_close, "close_color", ThemeColors.closeColor)
                // The top padding equals the status bar height so the close icon sits below the
                // status bar.
                btnBack.setPadding(ThemeColors.defaultSpacing, statusBarHeight, ThemeColors.defaultSpacing, ThemeColors.defaultSpacing)
                root.setBackgroundColor(ThemeColors.backgroundColor)
                titleTop.setTextColor(ThemeColors.titleColor)
                tvNFCScanIntroTitleTop.setTextColor(ThemeColors.textColor)
                tvNFCScanProcessingMessage.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroTitle1.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroTitle2.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroTitle3.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroMessage1.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroMessage2.setTextColor(ThemeColors.textColor)
                tvNFCScanIntroMessage3.setTextColor(ThemeColors.textColor)

                btnSkip.setMarginsIfLaidOut(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.defaultPadding)
                btnStart.setMarginsIfLaidOut(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.defaultPadding)
                btnTry.setMarginsIfLaidOut(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.defaultPadding)

                viewScroll.setMarginsIfLaidOut(ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, 0)

                btnStart.setTextColor(ThemeColors.textButtonColor)
                btnStart.background = createFilledDrawable()

                btnTry.setTextColor(ThemeColors.textButtonColor)
                btnTry.background = createFilledDrawable()

                btnSkip.setTextColor(ThemeColors.secondaryColor)
                btnSkip.background = createOutlineDrawable()

                // A dark background gets the white watermark and a light one gets the dark
                // watermark, so it stays visible either way.
                icoWatermark.setImageResource(
                    if (ThemeColors.isDarkColor(ThemeColors.backgroundColor)) R.drawable.trueid_watermark_white else R.drawable.trueid_watermark_dark
                )
                if (!TrueID.isShowWatermark()) {
                    icoWatermark.hideView()
                }

                buildStepBar(progressBarLayout, "SCANNFC")
            }
        }
    }

    open fun setupViews() {
        // Back ends the eKYC flow through the view model, and Skip advances to the next step
        // without reading the chip.
        viewBinding!!.apply {
            titleTop.setTextFromResource(R.string.true_id_nfc_scan)
            btnBack.setOnClickListener {
                viewModel.stopEkyc()
            }
            btnSkip.setOnClickListener {
                viewModel.nextStep()
            }
            btnStart.setOnClickListener {
               // Foreground dispatch is enabled before the OCR result arrives. A tag seen while
               // mrzInfo is still null is ignored by handleNewIntent. A chip key from the QR or MRZ
               // step needs no OCR.
               if(checkNfcAvailable()){
                   // With a chip key already present the sheet opens at once. Otherwise the OCR
                   // callback builds mrzInfo and opens the sheet itself on success.
                   if (TrueIdSessionState.mrzInfo != null) showBottomSheet() else fetchOcrData()
                   startNfcReader()
                   // it is btnStart. Hiding it stops a second start, and the intro is swapped for
                   // the processing view.
                   it.hideView()
                   viewBinding!!.viewNFCScanProcessing.showView()
                   viewBinding!!.viewNFCScanIntro.hideView()
               }
            }
            // Skip is shown only when configuration allows it. Otherwise it keeps whatever
            // visibility the layout gives it.
            if(TrueID.isShowSkipNFC()){
                btnSkip.showView()
            }
            btnTry.apply {
                setOnClickListener {
                    it.hideView()
                    // Without a chip key there is nothing to read the chip with, so fetch the OCR again.
                    if (TrueIdSessionState.mrzInfo != null) {
                        // When recordRetry() returns true, foreground dispatch is turned off and
                        // no sheet is shown. When it returns false, the sheet opens again with a
                        // fresh 60 s auto-close timer.
                        if(recordRetry())
                           stopNfcReader()
                        else{
                            showBottomSheet()
                        }
                    } else {
                        fetchOcrData()
                    }
                }
            }

        }
    }

    /**
     * Requests OCR data under a progress dialog and turns it into mrzInfo. An API error gets one
     * automatic retry 3 s later. A second error shows the error's message and calls onScanDone.
     */
    open fun fetchOcrData() {
        showDialogOnUiThread()
        TrueIdApi.actions.requestOcr(object : TrueIdApi.PersonListener {
            override fun onPerson(person: Person) {
                Helpers.logDebug("GET OCR SUCCESS")
                dismissDialogOnUiThread()
                TrueIdSessionState.apply {
                    // The OCR person is stored in session state even when the checks below reject
                    // it.
                    this.person = person.copy()

                    // Only 12-digit ID numbers are allowed for NFC reading.
                    if (person.idNumber.length != 12) {
                        lastError = TrueError(101, "NFC error")
                        viewModel.onCompletion(null)
                        // return leaves fetchOcrData itself, because apply is inline. Completion
                        // is reported with error 101 and no sheet is shown.
                        return
                    }
                    try {
                        // Keeps the last nine digits. For 001234567890, substring(3, 12) gives
                        // 234567890, and handleNewIntent rejects a documentNumber shorter than
                        // nine characters.
                        val idNum = person.idNumber.substring(3, 12)
                        // Slashes are dropped before conversion, so 15/08/2030 reaches toYyMMdd as
                        // 15082030. Any exception here or in buildMrzInfo lands in the catch
                        // below.
                        val doe = toYyMMdd(person.dueDate.replace("/", ""))
                        val dob = toYyMMdd(person.dob.replace("/", ""))
                        logDebug("idNum, dob and doe parsed")
                        mrzInfo = Helpers.buildMrzInfo(idNum, dob, doe)
                        showBottomSheet()
                    } catch (e: Exception) {
                        logDebug("OCR DATA NOT RIGHT ")
                        e.printStackTrace()
                        // Bad data ends the flow with error 101 only after the retry has been
                        // spent. Before that, the exception is only logged and the screen stays as
                        // it is.
                        if(ocrRetried) {
                            lastError = TrueError(101, "NFC error")
                            viewModel.onCompletion(null)
                        }
                    }
                }
            }

            override fun onError(error: TrueError) {
                logError("GET OCR FAILED")
                dismissDialogOnUiThread()
                // First failure: mark the retry as used and call fetchOcrData again on the main
                // thread 3000 ms later, which shows the dialog again.
                if(!ocrRetried) {
                    ocrRetried = true
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            logError("RETRY GET OCR 3000")
                            fetchOcrData()
                        }, 3000)
                }else{
                    // Second failure: toast the API's message and hand over to onScanDone on the
                    // UI thread.
                    hostActivity.runOnUiThread {
                        Toast.makeText(
                            hostActivity,
                            error.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        onScanDone()
                    }
                }
            }
        })
    }

    /**
     * Hook called after an OCR or submit failure ends an attempt. It is empty in this class.
     */
    open fun onScanDone() {
    }

    /**
     * The base version only arms the auto-close timer, with a first check after 60 s.
     */
    open fun showBottomSheet() {
        logDebug("showBottomSheet")
        autoCloseBottomSheet(60000)
    }

    /**
     * Marks the read as finished and shows the retry button again so the user can start another
     * attempt.
     */
    open fun stopRead() {
        logDebug("NFC stopRead")
        isReading = false
        hostActivity.runOnUiThread {
            viewBinding!!.apply {
                btnTry.showView()
            }
        }
    }

    /**
     * Routes every tag to the host activity while it is in the foreground. It does nothing on a
     * device without an NFC adapter.
     */
    open fun startNfcReader() {
        logDebug("NFC startReader")
        hostActivity.let {
            val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(it)
            nfcAdapter?.apply {
                // The PendingIntent targets the host activity's own class with SINGLE_TOP, so the
                // tag reaches the running instance as a new intent instead of starting another
                // one. FLAG_MUTABLE lets the system add the tag extras to it.
                val pendingIntent = PendingIntent.getActivity(
                    it, 0, Intent(
                        it, it
                            .javaClass
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
                )
                logError("DeviceInfoHelper NFC startReader")
                // Null filters and tech lists mean every discovered tag is dispatched here.
                // Android requires the activity to be resumed for this call.
                enableForegroundDispatch(it, pendingIntent, null, null)
            }
        }
    }

    /**
     * Undoes the foreground dispatch set by startNfcReader. It does nothing when there is no
     * adapter.
     */
    open fun stopNfcReader() {
        logError("NFC stopReader")
        hostActivity.let {
            val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(it)
            nfcAdapter?.apply {
                logError("DeviceInfoHelper NFC stopReader")
                disableForegroundDispatch(it)
            }
        }
    }

    /**
     * This always returns null, so the launched job restarts the reader and ends with onScanDone.
     * isReading stays true until stopRead runs.
     */
    open fun readNfcTag(intent: Intent): Map<String, Any>? {
        logDebug("NFC readTask readTask")
        logDebug("NFC startRead")
        isReading = true
        return null
    }

    override fun handleNewIntent(intent: Intent) {
        logDebug("NFC onNewIntent ")
        // Only tag and tech discovery intents can start a read. Any other intent goes to super and
        // is logged.
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action || NfcAdapter.ACTION_TECH_DISCOVERED == intent.action
        ) {
            super.handleNewIntent(intent)
            if(readNfcJob?.isActive == true) {
                logError("NFC onNewIntent readNfcJob?.cancel()")
                readNfcJob?.cancel()
            }
            logDebug("NFC handleIntent ")
            TrueIdSessionState.apply {
                mrzInfo?.let {
                    // A documentNumber under nine characters cannot be used, so completion is
                    // reported with error 101. return leaves handleNewIntent, because apply and
                    // let are inline.
                    if(it.documentNumber.length < 9){
                        lastError = TrueError(101, "NFC error")
                        viewModel.onCompletion()
                        return
                    }else {
                        logDebug("NFC handleIntent readNfcJob")
                        // The job runs in lifecycleScope, so it is cancelled when the fragment's
                        // lifecycle is destroyed; the chip is read off the main thread.
                        readNfcJob = lifecycleScope.launch {
                            SubmitDataJob(this@NfcScanFragment, intent).run()
                        }
                    }
                }
            }

        } else {
            super.handleNewIntent(intent)
            logError("NFC onNewIntent NfcAdapter.ACTION_TAG_DISCOVERED != intent.action && NfcAdapter.ACTION_TECH_DISCOVERED != intent.action")
        }
    }

    /**
     * When shouldAutoClose is true, the first check runs 60 s after showBottomSheet and then every
     * 90 s while isReading stays true. The sheet is dismissed at the first check that finds no
     * read. In this class shouldAutoClose returns false, so nothing is dismissed or rescheduled.
     */
    fun autoCloseBottomSheet(timeout: Long) {
        logDebug("autoCloseBottomSheet")
        // While a read is still running, wait longer before closing.
        Handler(Looper.getMainLooper()).postDelayed({
            if (shouldAutoClose()) {
                if (!isReading) {
                    dismissBottomSheet()
                } else {
                    autoCloseBottomSheet(90000)
                }
            }
        }, timeout)
    }

    /**
     * The base version ignores mapData and only shows the progress dialog, which stays open.
     */
    open fun submitDataToServer(mapData: Map<String, Any>) {
        logDebug("NFC submitDataToSever submitDataToSever")
        showDialogOnUiThread()
    }

    /**
     * The base version ignores mapData and returns an empty map.
     */
    open fun initData(mapData: Map<String, Any>): Map<String, Any> {
        logDebug("NFC initDataNFC initDataNFC")
        return mapOf()
    }

    /**
     * Closes the progress dialog and shows the default error text rather than error.message. It
     * then ends the attempt through onScanDone.
     */
    open fun onSubmitFailed(error: TrueError) {
        logDebug("NFC submitFail")
        dismissDialogOnUiThread()
        hostActivity.runOnUiThread {
            Toast.makeText(
                hostActivity,
                getString(R.string.true_mess_error_default),
                Toast.LENGTH_SHORT
            ).show()
            onScanDone()
        }
    }

    /**
     * Gate for autoCloseBottomSheet. It is false here, so only an override lets the sheet close
     * automatically.
     */
    open fun shouldAutoClose(): Boolean {
        return false
    }

    /**
     * Runs the user-facing NFC check, and Start goes on only when this returns true. The settings
     * action dismisses the shared dialog if it is showing, clears it and opens the system NFC
     * settings. A skip action is passed only when skipping NFC is allowed, and it only closes the
     * dialog.
     */
    fun checkNfcAvailable(): Boolean {
        return NfcAccessChecker.checkNfc(
            fromUser = true,
            hostActivity, onClickSettings = {
                if (AlertDialogHolder.dialog != null && AlertDialogHolder.dialog!!.isShowing) {
                    AlertDialogHolder.dialog?.dismiss()
                }
                AlertDialogHolder.dialog = null
                val nfcSettingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
                hostActivity.startActivity(nfcSettingsIntent)
            }, onClickSkip = if (TrueID.isShowSkipNFC()) {
                { _ ->
                    if (AlertDialogHolder.dialog != null && AlertDialogHolder.dialog!!.isShowing) {
                        AlertDialogHolder.dialog?.dismiss()
                    }
                    AlertDialogHolder.dialog = null
                } } else {
                null
            })
    }

     /**
      * Hook called by the auto-close timer. It only logs in this class.
      */
     open fun dismissBottomSheet() {
        logDebug("dismissBottomSheet")
    }

    /**
     * The same prompt as checkNfcAvailable, but without a skip action. Its result is ignored, and
     * settings open from the fragment rather than from the host activity.
     */
    fun showNfcSettingsPrompt() {
        NfcAccessChecker.checkNfc(
            fromUser = true,
            context = hostActivity, onClickSettings = {
                if (AlertDialogHolder.dialog != null && AlertDialogHolder.dialog!!.isShowing) {
                    AlertDialogHolder.dialog?.dismiss()
                }
                AlertDialogHolder.dialog = null
                val nfcSettingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
                startActivity(nfcSettingsIntent)
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Views are bound by hand, and id always holds the view being looked up. When a lookup
        // returns null, return@run leaves the block with id naming the missing view, and the code
        // below throws with that view's resource name. When every view is found, the return inside
        // the inline run returns the root from onCreateView.
        val view = inflater.inflate(R.layout.trueid_fragment_nfc, container, false)
        // Bind each child view; the first missing id is reported below.
        var id = R.id.btnBack
        run {
            val btnBack = ViewBindings.findChildViewById<AppCompatImageButton>(view, id) ?: return@run
            id = R.id.btnSkip
            val btnSkip = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            id = R.id.btnStart
            val btnStart = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            id = R.id.btnTry
            val btnTry = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
            // The root must be a ConstraintLayout, or this cast throws ClassCastException instead
            // of the missing-view error.
            val rootLayout = view as ConstraintLayout
            id = R.id.icoWatermark
            val icoWatermark = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.lnSkip
            val lnSkip = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.nfcIcon
            val nfcIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.progressBarLayout
            val progressBarLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.titleTop
            val titleTop = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroMessage1
            val tvNFCScanIntroMessage1 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroMessage2
            val tvNFCScanIntroMessage2 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroMessage3
            val tvNFCScanIntroMessage3 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroTitle1
            val tvNFCScanIntroTitle1 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroTitle2
            val tvNFCScanIntroTitle2 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroTitle3
            val tvNFCScanIntroTitle3 = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanIntroTitleTop
            val tvNFCScanIntroTitleTop = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvNFCScanProcessingMessage
            val tvNFCScanProcessingMessage = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.viewNFCScanIntro
            val viewNFCScanIntro = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.viewNFCScanProcessing
            val viewNFCScanProcessing = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.viewScroll
            val viewScroll = ViewBindings.findChildViewById<ScrollView>(view, id) ?: return@run
            // The binding is stored before returning. onViewCreated and every later !! depend on
            // it.
            viewBinding = FragmentNfcBinding(
                rootLayout, btnBack, btnSkip, btnStart, btnTry,
                rootLayout, icoWatermark, lnSkip, nfcIcon, progressBarLayout,
                titleTop, tvNFCScanIntroMessage1, tvNFCScanIntroMessage2, tvNFCScanIntroMessage3, tvNFCScanIntroTitle1,
                tvNFCScanIntroTitle2, tvNFCScanIntroTitle3, tvNFCScanIntroTitleTop, tvNFCScanProcessingMessage, viewNFCScanIntro,
                viewNFCScanProcessing, viewScroll
            )
            return viewBinding!!.root
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Runs when a child fragment attaches. It prompts for NFC settings when the adapter is turned
     * off and does nothing on a device with no adapter.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        logDebug("onAttachFragment onAttachFragment")
        super.onAttachFragment(childFragment)
        val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(hostActivity)
        if (nfcAdapter == null) {
           return
        }
        if (!nfcAdapter.isEnabled)
            showNfcSettingsPrompt()
    }


    override fun onResume() {
        // When the silent check passes or skipping is allowed, the user-facing check runs with the
        // same callbacks as checkNfcAvailable. Otherwise the state manager is reset and completion
        // is reported with error 103. super.onResume runs last in both cases.
        if(NfcAccessChecker.checkNfc(false, hostActivity) || TrueID.isShowSkipNFC()) {
            NfcAccessChecker.checkNfc(
                fromUser = true,
                context = hostActivity, onClickSettings = {
                    if (AlertDialogHolder.dialog != null && AlertDialogHolder.dialog!!.isShowing) {
                        AlertDialogHolder.dialog?.dismiss()
                    }
                    AlertDialogHolder.dialog = null
                    val nfcSettingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
                    hostActivity.startActivity(nfcSettingsIntent)
                }, onClickSkip = if (TrueID.isShowSkipNFC()) {
                    { _ ->
                        if (AlertDialogHolder.dialog != null && AlertDialogHolder.dialog!!.isShowing) {
                            AlertDialogHolder.dialog?.dismiss()
                        }
                        AlertDialogHolder.dialog = null
                    }
                } else {
                    null
                }
            )
        }else{
            viewModel.apply {
                TrueIdSessionState.stateManager.reset()
                TrueIdSessionState.lastError = TrueError(103)
                this.onCompletion(null)
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before applyTheme, and both need the binding from onCreateView. The
        // configured font then goes to the nine text views and Skip, but not to btnStart or
        // btnTry.
        setupViews()
        applyTheme()
        viewBinding!!.apply {
            titleTop.applyConfiguredFont()
            tvNFCScanProcessingMessage.applyConfiguredFont()
            tvNFCScanIntroTitleTop.applyConfiguredFont()
            tvNFCScanIntroTitle1.applyConfiguredFont()
            tvNFCScanIntroTitle2.applyConfiguredFont()
            tvNFCScanIntroTitle3.applyConfiguredFont()
            tvNFCScanIntroMessage1.applyConfiguredFont()
            tvNFCScanIntroMessage2.applyConfiguredFont()
            tvNFCScanIntroMessage3.applyConfiguredFont()
            btnSkip.applyConfiguredFont()
        }
    }
}
