/*
 * Base class for the eKYC screens. In onCreate it gets an EkycViewModel shared across the host
 * activity, and later methods read that model's screenOrder and call its onCompletion. It also
 * counts retries that end the session with a lockout error and builds drawables from the
 * ThemeColors.resolver colors. buildStepBar waits for layout and then draws one colored segment
 * per screen. checkClick guards against repeated clicks for a short window, and the dialog helpers
 * show or dismiss the shared progress dialog on the UI thread.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import vng.com.vn.trueid.models.SecurityEx
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

abstract class BaseFragment : Fragment() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: EkycViewModel
    /**
     * Set in onAttach; stays null when the attached context is not an Activity.
     */
    @JvmField
    var activity: Activity? = null
    /**
     * True from a click that checkClick accepts until its delayed reset runs.
     */
    var clickPending = false

    /**
     * Counts one retry and, once retryCount reaches TrueID.maxRetry(), resets the session, stores
     * a LOCK_OUT error, completes the flow with null and returns true. With maxRetry 3, the third
     * call returns true. Callers should stop retrying on true.
     */
    fun recordRetry(): Boolean {
        retryCount++
        if (retryCount >= TrueID.maxRetry()) {
            TrueIdSessionState.stateManager.reset()
            TrueIdSessionState.lastError = TrueError(SecurityEx.LOCK_OUT.code, "${SecurityEx.LOCK_OUT}")
            viewModel.onCompletion(null)
            return true
        }
        return false
    }

    /**
     * Per fragment instance; this class only increments it.
     */
    var retryCount = 0

    /**
     * Primary fill with a zero-width stroke, so the button shows no border.
     */
    fun createFilledDrawable(): GradientDrawable = GradientDrawable().apply {
        setColor(ThemeColors.resolver.getPrimaryColor())
        cornerRadius = ThemeColors.resolver.getBorderRadius().toFloat()
        setStroke(0, ThemeColors.resolver.getPrimaryColor())
    }

    /**
     * No fill color is set, leaving only a 1px secondary-colored stroke.
     */
    fun createOutlineDrawable(): GradientDrawable = GradientDrawable().apply {
        cornerRadius = ThemeColors.resolver.getBorderRadius().toFloat()
        setStroke(1, ThemeColors.resolver.getSecondaryColor())
    }

    /**
     * A "borderInputColor" entry in config wins over the resource default. Color.parseColor throws
     * IllegalArgumentException on an unparseable value.
     */
    fun createInputBorderDrawable(): GradientDrawable = GradientDrawable().apply {
        val defaultBorderInputColor = if (Helpers.hasActivity()) {
            Helpers.getActivity().getString(R.color.true_border_input_color)
        } else {
            "#FFFFFF"
        }
        setColor(ThemeColors.resolver.getBackgroundColor())
        // Quarter of the theme radius, e.g. 16 gives 4.
        cornerRadius = ThemeColors.resolver.getBorderRadius().toFloat() / 4
        setStroke(2, Color.parseColor(ThemeColors.resolver.getConfigColor("borderInputColor") ?: defaultBorderInputColor))
    }

    fun buildStepBar(progressBarLayout: LinearLayout, name: String) {
        Helpers.logError(viewModel.screenOrder.toString())
        // Skipped when the step bar is disabled or the flow has a single screen.
        if (TrueID.isShowStepBar() && viewModel.screenOrder.size != 1) {
            var margin = 0
            // Spacing is in dp, defaults to 18, and is applied left, top and right with no bottom
            // margin.
            if (TrueID.configUI.has("defaultSpacing")) {
                margin = TrueID.configUI.getInt("defaultSpacing")
            } else {
                margin = 18
            }

            progressBarLayout.setMarginsIfLaidOut(Helpers.dpToPx(margin), Helpers.dpToPx(margin), Helpers.dpToPx(margin), 0)

            // Divisor for segment width; it drops by one when SCAN is in the order, so four
            // screens including SCAN give 3.
            var size = viewModel.screenOrder.size
            if (viewModel.screenOrder.contains("SCAN")) {
                size--
            }
            // Width is only known after layout, so the segments are added from a global layout
            // listener.
            progressBarLayout.viewTreeObserver.addOnGlobalLayoutListener(
                StepBarLayoutListener(progressBarLayout, size, name, this)
            )
        }
    }

    private class StepBarLayoutListener(
        private val progressbarStep: LinearLayout,
        private val size: Int,
        private val screenName: String,
        private val fragment: BaseFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Turns true at the current screen. Segments up to and including it use the active color,
         * later ones the inactive color. With order [A, B, C] and screen B, A and B are active and
         * C is inactive. If the name is absent from the order, every segment is active.
         */
        private var isActive = false

        override fun onGlobalLayout() {
            // Removed first so the views added below, which trigger another layout, don't run this
            // again.
            progressbarStep.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val width = progressbarStep.measuredWidth
            // Subtracts the 10px gaps between segments; width 1000 and size 3 give (1000 - 20) / 3
            // = 326.
            val segmentWidth = (width - (size - 1) * 10) / size
            Helpers.logError("nameClass :${screenName}")
            fragment.viewModel.screenOrder.forEach {
                Helpers.logDebug("nameClass :${it}")
                val stepBar = LinearLayout(fragment.hostActivity)
                val params = LinearLayout.LayoutParams(
                    segmentWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                stepBar.layoutParams = params

                if (screenName != it && isActive) {
                    // inactive step
                    val colorInactive = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_background_color) else "#E4F4FF"
                    val configUIcolor = if (TrueID.configUI.has("stepBarBackgroundColor")) {
                        TrueID.configUI.getString("stepBarBackgroundColor")
                    } else null
                    // A config color is used only if it starts with "#" and has 7 or 9 characters
                    // (#RRGGBB or #AARRGGBB); otherwise the resource or fallback color applies.
                    val color = if (configUIcolor?.let { it.startsWith("#") && (it.length == 7 || it.length == 9) } == true) {
                        configUIcolor
                    } else colorInactive
                    stepBar.setBackgroundColor(Color.parseColor(color))
                } else {
                    // active step
                    if (screenName == it) isActive = true
                    val colorActive = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_color) else "#1780DE"
                    val configUIcolor = if (TrueID.configUI.has("stepBarColor")) {
                        TrueID.configUI.getString("stepBarColor")
                    } else null
                    val color = if (configUIcolor?.let { it.startsWith("#") && (it.length == 7 || it.length == 9) } == true) {
                        configUIcolor
                    } else colorActive
                    stepBar.setBackgroundColor(Color.parseColor(color))
                }
                stepBar.orientation = LinearLayout.VERTICAL
                progressbarStep.addView(stepBar)

                // The 10px spacer after each segment matches the gap used in segmentWidth.
                val spacer = LinearLayout(fragment.context)
                spacer.layoutParams = LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT)
                progressbarStep.addView(spacer)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment in it shares one model instance.
        viewModel = ViewModelProvider(requireActivity()).get(EkycViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Default only logs; subclasses override it to react to new intents.
     */
    open fun handleNewIntent(intent: Intent) {
        Helpers.logDebug("onNewIntent onNewIntent onNewIntent onNewIntent")
    }

    /**
     * Returns false for an accepted click and true for any click within `time` ms after it;
     * callers proceed only on false. The reset is posted to the main looper.
     */
    open fun checkClick(time: Long = 1000): Boolean{
        if (!clickPending) {
            clickPending = true
            Handler(Looper.getMainLooper()).postDelayed({
                clickPending = false
            }, time)
            Helpers.logDebug(" checkClick checkClick checkClick ${false}")
            return false
        }
        Helpers.logDebug(" checkClick checkClick checkClick ${true}")
        return true
    }
    override fun onResume() {
        Helpers.logDebug("onResume onResume onResume onResume")
        super.onResume()
    }
    open fun showDialogOnUiThread() {
        hostActivity.runOnUiThread {
            ProgressDialogHelper.show(hostActivity)
        }
    }
    open fun dismissDialogOnUiThread() {
        hostActivity.runOnUiThread {
            ProgressDialogHelper.progressDialog?.let { if (it.isShowing) it.dismiss() }
            // Clears the shared reference so the next show starts fresh.
            ProgressDialogHelper.progressDialog = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context as? Activity
    }

    /**
     * Falls back to requireActivity, which throws IllegalStateException when the fragment is not
     * attached.
     */
    val hostActivity: Activity
        get() = activity ?: requireActivity()

    /**
     * Uses the platform "status_bar_height" dimension when it exists, otherwise 24dp.
     */
    val statusBarHeight: Int get() {
        val defaultStatusBarHeight = Helpers.dpToPx(24)
        val resourceId = hostActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            hostActivity.resources.getDimensionPixelSize(resourceId)
        } else {
            defaultStatusBarHeight
        }
    }

}
