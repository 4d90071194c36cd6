package vn.ai.trueid.sdk

// Forwards whether the face is inside the oval to the view model.
internal class BooleanStateListener(
    private val viewModel: LivenessViewModel
) : (Boolean) -> Unit {
    override fun invoke(state: Boolean) {
        // Each call overwrites the flag and touches no other state.
        viewModel.faceInOval.value = state
    }
}
