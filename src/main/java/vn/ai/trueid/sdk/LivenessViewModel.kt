/*
 * Drives the liveness screen's overlay and capture view through a held binding and publishes
 * progress as LiveData. checkStepWithRect is the per-frame path: it converts face bounds into
 * overlay coordinates, pads the camera box, and hands both to the analyzer. The analyzer's two
 * callbacks then update the view state, the zoom flags and the overlay. binding and livenessConfig
 * must be set before checkStepWithRect runs. isFinished is shared between finishLiveness and the
 * pass callback, so a finished check stops re-showing the capture view.
 */
package vn.ai.trueid.sdk

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedList
import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.domain.model.LivenessResponse
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness

/**
 * ViewModel for the liveness detection screen.
 */
class LivenessViewModel(
    internal val resourceProvider: StringResolver,
    internal val analyzer: FaceAnalyzer<FaceResult>,
    internal val apiService: ApiService,
    private val stepMessages: ResolverHolder
) : StateViewModel<LivenessViewState>(LivenessViewState()) {

    var binding: LivenessBinding? = null
    fun resetOverlay() {
        binding?.overlayView?.apply {
            this.isAnimating = false
            this.invalidate()
            this.isHidden = false

            this.invalidate()

        }
        (binding?.captureView)?.let {
            // The capture view is shown again only while it is enabled.
            if (it.isEnabled) {
                it.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Restores the overlay's idle look; Color.parseColor throws IllegalArgumentException if
     * colorHex does not parse.
     */
    fun resetOverlayColor() {
        binding?.overlayView?.let { overlay ->
            overlay.paint?.color = Color.parseColor(overlay.colorHex)
            overlay.overlayAlpha = 0.82f
            overlay.invalidate()
            overlay.progress = overlay.initialProgress
        }
    }

    fun hideOverlay() {
        binding?.overlayView?.let { overlay ->
            overlay.setPassed(true)
            overlay.isHidden = true
            overlay.invalidate()
        }
        // GONE rather than INVISIBLE, so the capture view also gives up its layout space.
        binding?.captureView?.visibility = View.GONE
    }

    lateinit var livenessConfig: LivenessConfig
    var isFinished = false

    companion object {
        const val INITIAL_STEP = 0
    }

    val TAG = "LivenessViewModel"

    var limitTryAgain: Int? = Constants.LIMIT_TRY_AGAIN
    var steps: LinkedList<StepLiveness> = LinkedList()
    private val _zoomInPassed = MutableLiveData<Boolean>()
    val zoomInPassedData: LiveData<Boolean> get() = _zoomInPassed

    private val _zoomOutPassed = MutableLiveData<Boolean>()
    val zoomOutPassedData: LiveData<Boolean> get() = _zoomOutPassed

    /**
     * Typed as read-only LiveData, so nothing here can set these values without a cast.
     */
    val checkedData: LiveData<Boolean> = MutableLiveData()
    val lowPerformance: LiveData<Boolean> = MutableLiveData()
    val releaseEvent: LiveData<Unit> = MutableLiveData()

    private val _faceInOval = MutableLiveData<Boolean>()
    val faceInOvalData: LiveData<Boolean> get() = _faceInOval
    /**
     * Exposes the same object as faceInOvalData, so callers holding this getter can write to it.
     */
    val faceInOval: MutableLiveData<Boolean> get() = _faceInOval

    private val _statusText = MutableLiveData<String>()
    val statusText: MutableLiveData<String> get() = _statusText

    private val _responseData = MutableLiveData<LivenessResponse>()
    val responseData: MutableLiveData<LivenessResponse> get() = _responseData


    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: MutableLiveData<String> get() = _errorMessage


    private val _stepStatus = MutableLiveData<LivenessMessage>()
    val stepStatus: MutableLiveData<LivenessMessage> get() = _stepStatus

    /**
     * If binding is null, nothing happens and isFinished stays false.
     */
    fun finishLiveness() {
        Log.e(TAG, "callFinish isFinished = $isFinished")
            binding?.let { binding ->
                binding.overlayView.scaleAnimator.cancel()
                binding.overlayView.setPassed(true)
                binding.overlayView.isHidden = true
                binding.overlayView.invalidate()
                // Setting this makes the pass callback in checkStepWithRect skip re-showing the
                // overlay and capture view.
                isFinished = true
                _statusText.value = ""

                binding.captureView.visibility = View.GONE

            }
    }

    /**
     * Ends the loading state that checkLiveness shows: the overlay text goes and the screen is back.
     */
    fun hideLoading() {
        binding?.overlayView?.apply {
            visible = false
            invalidate()
        }
        binding?.rootView?.visibility = View.VISIBLE
    }

    /**
     * Switches to Main because LiveData.setValue asserts the main thread; an exception without a
     * message publishes null.
     */
    private suspend fun reportError(e: Exception) {
        withContext(Dispatchers.Main) {
            _errorMessage.value = e.message
        }
    }

    fun getStepMessage(step: LivenessMessage): String {
        return when (step) {
            LivenessMessage.WITHIN -> stepMessages.resolver.getString(R.string.liveness_within)
            LivenessMessage.MOVE_CLOSER -> stepMessages.resolver.getString(
                R.string.liveness_move_closer

            )
            LivenessMessage.MOVE_AWAY -> stepMessages.resolver.getString(
                R.string.liveness_move_away

            )

            LivenessMessage.FRAME_YOUR_FACE_IN_OVAL -> stepMessages.resolver.getString(
                R.string.liveness_move_frame
            )

            LivenessMessage.NO_SMILE -> stepMessages.resolver.getString(R.string.liveness_no_smile)
            LivenessMessage.LUMINOSITY -> stepMessages.resolver.getString(
                R.string.liveness_camerax_step_luminosity
            )

            LivenessMessage.EYES_CLOSED -> stepMessages.resolver.getString(R.string.liveness_camerax_step_open_eyes)
            else -> step.toString()
        }
    }


    /**
     * Acts as a template for copy, so each status update resets every other state field to its
     * default.
     */
    val initialState = LivenessViewState()


    // Scales the face bounds to the overlay size and mirrors them horizontally
    fun toOverlayRect(
        result: FaceResult, overlayWidth: Int, overlayHeight: Int
    ): Rect {
        // The image's height is divided by the overlay width, so the frame is treated as rotated a
        // quarter turn; imageRect must be non-null. Example: an image 720 wide and 540 high on a
        // 1080x1440 overlay gives both ratios as 0.5. Face bounds (100, 50, 300, 250) become
        // (1080-600, 100, 1080-200, 500) = (480, 100, 880, 500).
        val widthRatio = result.imageRect!!.height() / overlayWidth.toFloat()
        val heightRatio = result.imageRect!!.width() / overlayHeight.toFloat()
        return Rect(
            (overlayWidth / 2f - (result.bounds.right / widthRatio).toInt() + overlayWidth / 2f).toInt(),
            (result.bounds.top / heightRatio).toInt(),
            (overlayWidth / 2f - ((result.bounds.left / widthRatio).toInt() - overlayWidth / 2f)).toInt(),
            (result.bounds.bottom / heightRatio).toInt()
        )
    }

    fun checkStepWithRect(cameraBoundingRect: RectF?, result: FaceResult, step: StepLiveness) {
        cameraBoundingRect?.let {
            // Pads the camera rectangle by 50 on every side, e.g. (100, 200, 500, 700) becomes
            // (50, 150, 550, 750). A null rectangle skips the whole check.
            val cameraBox = BoundingBox(it.left - 50f, it.top - 50f, it.right + 50f, it.bottom + 50f)

            // Throws if binding has not been set.
            val overlayWidth = binding!!.overlayView.width
            val overlayHeight = binding!!.overlayView.height

            val overlayRect =
                toOverlayRect(result, overlayWidth, overlayHeight)

            val overlayBox = BoundingBox(
                overlayRect.left.toFloat(),
                overlayRect.top.toFloat(),
                overlayRect.right.toFloat(),
                overlayRect.bottom.toFloat()
            )

            analyzer.detectFacesWithConfig(
                result,
                overlayBox,
                cameraBox,
                livenessConfig,
                { status ->
                    Log.e(TAG, "checkStepWithRect status $status")
                    // Status callback: it shows the resolved message together with the step being
                    // checked.
                    _state.value =
                        initialState.copy(messageLiveness = getStepMessage(status), stepLiveness = step)
                },
                {
                    Log.e(TAG, "checkStepWithRect stepZoom isPass $it")

                    when (step) {
                        StepLiveness.STEP_ZOOM_IN -> {
                            Log.e(TAG, "checkStep status $it STEP_ZOOM_IN ")
                            // Zoom-in publishes both pass and fail, but zoom-out below publishes
                            // only a pass.
                            _zoomInPassed.value = it

                        }

                        StepLiveness.STEP_ZOOM_OUT -> {
                            Log.e(TAG, "checkStep status $it STEP_ZOOM_OUT ")

                            if (it) {
                                Log.e(TAG, "checkStep status $it STEP_ZOOM_OUT ")
                                _zoomOutPassed.value = it

                                // Finishing sets isFinished, so the block below is skipped for
                                // this result.
                                finishLiveness()
                            }
                        }

                        else -> {}
                    }

                    // Writes here and above use setValue, so the analyzer must invoke these
                    // callbacks on the main thread.
                    if (!isFinished) {
                        Log.e(TAG, "@@!isFinished isFinished = $isFinished")
                        binding?.overlayView?.setPassed(it)

                        binding?.captureView?.let { captureView ->
                            if (captureView.isEnabled) {
                                captureView.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            )



        }
    }


}
