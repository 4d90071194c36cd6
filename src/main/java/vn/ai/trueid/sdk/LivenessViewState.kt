/*
 * View state whose defaults are an empty message, not completed, and the first-check step.
 */
package vn.ai.trueid.sdk

import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness

data class LivenessViewState(
    val messageLiveness: String = "",
    val isCompleted: Boolean = false,
    val stepLiveness: StepLiveness? = StepLiveness.STEP_FIRST_CHECK
)
