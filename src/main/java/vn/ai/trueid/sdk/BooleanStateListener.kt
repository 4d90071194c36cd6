package vn.ai.trueid.sdk

// Forwards a boolean camera state to the view model's capture flag.
internal class BooleanStateListener(
    private val viewModel: LivenessViewModel
) : (Boolean) -> Unit {
    override fun invoke(state: Boolean) {
        // Each call overwrites the flag and touches no other state.
        viewModel.captureTriggered.value = state
    }
}
