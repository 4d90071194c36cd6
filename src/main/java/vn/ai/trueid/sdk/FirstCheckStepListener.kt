/*
 * Handles face-position messages during the first check step: any message other than WITHIN resets
 * the view model to its initial state with that message.
 */
package vn.ai.trueid.sdk

import android.util.Log
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness

internal class FirstCheckStepListener(
    private val viewModel: LivenessViewModel
) : (LivenessMessage) -> Unit {
    override fun invoke(state: LivenessMessage) {
        Log.d(viewModel.TAG, "checkStep  STEP_FIRST_CHECK $state")
        // On WITHIN, nothing happens here and the current state stays as it is.
        if (state != LivenessMessage.WITHIN) {
            Log.d(viewModel.TAG, "checkStep  STEP_FIRST_CHECK status != StateFaceWithOval.WITHIN")
            viewModel._state.value = viewModel.initialState.copy(
                messageLiveness = viewModel.getStepMessage(state),
                stepLiveness = StepLiveness.STEP_FIRST_CHECK
            )
        }
    }
}
