package vn.ai.trueid.sdk.presentation.presentation.utils

import android.util.Log
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness

/**
 * Debug log of the step each analysed frame is checked against.
 */
object Logger {
    fun addStep(step: StepLiveness) {
        if (Constants.isDebug()) Log.d("trueID", "step: $step")
    }
}
