/*
 * Base fragment for scan screens. It shares one activity-scoped EkycViewModel, resolves the host
 * activity, debounces clicks, dismisses the dialog kept in DialogHolder and builds a themed step
 * progress bar. onAttach captures the activity and onCreate fetches the view model, so anything
 * that reads viewModel, including setupStepBar, must run after onCreate. setupStepBar takes the
 * screen list from the view model and the current screen name from the caller, and it sizes its
 * bars only after the next layout pass.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import vn.ai.trueid.ekyc.AuthenticationID
import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers
import vn.ai.trueid.ekyc.views.ThemeColors
import vng.com.vn.trueid.setMarginsIfLaidOut

abstract class BaseScanFragment : Fragment() {
    lateinit var viewModel : EkycViewModel
    private var attachedActivity: Activity? = null
    /**
     * Set by tryClick and cleared by a delayed main-looper callback; while it is true, further
     * clicks are reported as duplicates.
     */
    private var clickLocked = false
    var retryCount = 0



    /**
     * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when it
     * is absent, and then the 24 dp fallback is used.
     */
    fun getStatusBarHeight(): Int {
        val defaultHeight = Helpers.dpToPx(24) // fallback default cho thiết bị không có
        val resId = hostActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) {
            hostActivity.resources.getDimensionPixelSize(resId)
        } else {
            defaultHeight
        }
    }
    open fun handleNewIntent(intent: Intent) {
        Helpers.logDebug("onNewIntent onNewIntent onNewIntent onNewIntent");
    }
    open fun dismissDialog() {
        // Dismisses the dialog only if it is showing, but the shared reference is cleared in every
        // case, so DialogHolder.dialog is null afterwards either way.
        if (null != DialogHolder.dialog && DialogHolder.dialog?.isShowing == true) {
            DialogHolder.dialog?.dismiss()
        }
        DialogHolder.dialog = null
    }
    fun createStepDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            setColor(ThemeColors.resolver.primaryColor)
            cornerRadius = ThemeColors.resolver.borderRadius
            setStroke(0, ThemeColors.resolver.primaryColor)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves null when the context is not an Activity; hostActivity then falls
        // back to requireActivity.
        attachedActivity = context as? Activity
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment of that activity receives the same
        // EkycViewModel instance and its screens list.
        viewModel = ViewModelProvider(requireActivity()).get(EkycViewModel::class.java)
    }

    override fun onResume() {
        Helpers.logDebug("onResume onResume onResume onResume");
        super.onResume()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
    /**
     * Returns true when the click should be ignored. Example: tryClick(500) at 0 ms returns false
     * and locks; at 200 ms it returns true; once the posted callback runs at about 500 ms, the
     * next call returns false again.
     */
    open fun tryClick(debounceDelayMs: Long): Boolean {
        if (clickLocked) {
            Helpers.logDebug(" checkClick checkClick checkClick true")
            return true
        }
        clickLocked = true
        Handler(Looper.getMainLooper()).postDelayed({
            clickLocked = false
        }, debounceDelayMs)
        Helpers.logDebug(" checkClick checkClick checkClick false")
        return false
    }

    /**
     * Prefers the activity captured in onAttach; requireActivity throws IllegalStateException when
     * the fragment is not attached.
     */
    val hostActivity: Activity
        get() = attachedActivity ?: requireActivity()

    val ekycActivity: Activity get() = hostActivity

    fun setupStepBar(progressBarLayout: LinearLayout, nameClass: String) {

        Helpers.logError(viewModel.screens.toString())

        if (!AuthenticationID.isShowStepBar() || viewModel.screens.size == 1) return
        var marginDp = 18
        // The theme value defaultSpacing overrides the 18 dp default and is used for the left, top
        // and right margins; the bottom margin is 0.
        if (AuthenticationID.uiConfigTheme.has("defaultSpacing")) {
            marginDp = AuthenticationID.uiConfigTheme.getInt("defaultSpacing")
        }
        val sidePx = Helpers.dpToPx(marginDp)
        val verticalPx = Helpers.dpToPx(marginDp)
        progressBarLayout.setMarginsIfLaidOut(sidePx, verticalPx, sidePx, 0)

        // The bar count leaves out the SCAN screen, which gets no step of its own.
        var size = viewModel.screens.size
        if (viewModel.screens.contains("SCAN")) {
            size = size - 1
        }

        // Becomes true once the loop reaches the current screen. Every step after it uses the
        // background color, and that step and the ones before it use the bar color.
        var end = false

        progressBarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Remove the listener to avoid being called multiple times
                progressBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // measuredWidth is known only after layout, which is why the bars are built inside
                // this one-shot listener rather than directly.
                val totalWidth = progressBarLayout.measuredWidth

                // Spacer giữa các step
                val spacerWidth = 10
                val totalSpacerWidth = spacerWidth * (size - 1)
                // Example: 310 px wide with 3 steps gives spacers of 2 × 10 = 20 px and a
                // stepWidth of (310 − 20) / 3 = 96 px, by integer division.
                val stepWidth = (totalWidth - totalSpacerWidth) / size
                Helpers.logError("nameClass :" + nameClass)
                // Tạo từng step bar, one for each screen other than "SCAN"
                for ((index, name) in viewModel.screens.filter { it != "SCAN" }.withIndex()) {
                    Helpers.logDebug("nameClass :" + name)
                    val stepView = LinearLayout(hostActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            stepWidth,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Example: screens A, SCAN, B, C with nameClass B give A and B the bar
                        // color (B sets end) and give C the background color.
                        if (nameClass != name && end) {

                            val colorCode = if (AuthenticationID.uiConfigTheme.has("stepBarBackgroundColor")) {
                                val color = AuthenticationID.uiConfigTheme.getString("stepBarBackgroundColor")
                                // Only #RRGGBB or #AARRGGBB shaped strings pass. Anything else
                                // falls back to the resource color, or to a fixed default when
                                // Helpers.hasActivity() is false.
                                if (color.startsWith("#") && (color.length == 7 || color.length == 9)) {
                                    color
                                } else {
                                    if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_background_color) else "#E4F4FF"
                                }
                            } else {
                                if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_background_color) else "#E4F4FF"
                            }
                            setBackgroundColor(Color.parseColor(colorCode))
                        } else {
                            if (nameClass == name) {
                                end = true
                            }

                            val colorCode = if (AuthenticationID.uiConfigTheme.has("stepBarColor")) {
                                val color = AuthenticationID.uiConfigTheme.getString("stepBarColor")
                                if (color.startsWith("#") && (color.length == 7 || color.length == 9)) {
                                    color
                                } else {
                                    if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_color) else "#1780DE"
                                }
                            } else {
                                if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_step_bar_color) else "#1780DE"
                            }
                            setBackgroundColor(Color.parseColor(colorCode))
                        }
                        orientation = LinearLayout.VERTICAL
                    }
                    progressBarLayout.addView(stepView)

                    // Thêm spacer, between bars only
                    if (index < size - 1) {
                        // A spacer follows every bar except the last, so with 3 steps the gaps
                        // come after indices 0 and 1.
                        val gap = LinearLayout(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                spacerWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                        progressBarLayout.addView(gap)
                    }
                }
            }
        })

    }


    companion object{
        const val NONE = 0
    }
}
