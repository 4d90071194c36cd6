/*
 * Collects lists of detected faces from a flow and, for each list, picks the largest face and runs
 * the check for the view model's current first step. A list is skipped once the view model reports
 * it is finished, when the analyzer finds too many faces, or when the list is empty. The
 * first-check step converts the face into overlay coordinates and hands it to the analyzer. It
 * also passes a zoom-in target widened by a margin and two listeners. Zoom steps are handed to
 * checkStepWithRect, and an empty step list clears the status text.
 */
package vn.ai.trueid.sdk

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import vn.ai.trueid.sdk.presentation.domain.model.StepLiveness
import vn.ai.trueid.sdk.presentation.presentation.utils.Logger

/**
 * Observes face-detection output and drives liveness step evaluation.
 */
class FaceDetectionObserver(
    private val facesFlow: Flow<List<FaceResult>>,
    private val viewModel: LivenessViewModel
) {

    /**
     * Suspends for as long as the flow runs and returns only when facesFlow completes; every
     * emitted list goes through one collector, one at a time.
     */
    suspend fun observe() {
        facesFlow.collect(FaceListCollector(viewModel))
    }

    private class FaceListCollector(
        private val viewModel: LivenessViewModel
    ) : FlowCollector<List<FaceResult>> {

        override suspend fun emit(faces: List<FaceResult>) {
            Log.e(
                viewModel.TAG,
                "observeFacesDetection isFinished = ${viewModel.isFinished}"
            )
            // isFinished is read again on every emission, so lists that arrive after finishing are
            // ignored.
            if (viewModel.isFinished) {
                return
            }

            Log.d(viewModel.TAG, "handleFaces ${faces.size}")
            // hasTooManyFaces sees empty lists too, since it runs first; empty lists then return, so
            // the largest-face pick below always has an element.
            if (viewModel.analyzer.hasTooManyFaces(faces) || faces.isEmpty()) {
                return
            }

            // Largest face by bounding-box area
            val faceResult = faces.maxByOrNull {
                // Example: a 100x120 box (area 12000) wins over a 150x60 box (area 9000).
                it.bounds.width() * it.bounds.height()
            } ?: faces.first()

            if (viewModel.steps.isNotEmpty()) {
                Log.e(
                    viewModel.TAG,
                    "checkFaceLiveness requestedSteps.isNotEmpty().orFalse() isFinished = ${viewModel.isFinished}"
                )
                // The current step is recorded through Logger on every frame that reaches this
                // point, so the same step is logged repeatedly.
                Logger.addStep(viewModel.steps.first)
                when (viewModel.steps.first) {
                    StepLiveness.STEP_FIRST_CHECK -> {
                        Log.d(viewModel.TAG, "checkStep  STEP_FIRST_CHECK ")
                        // If the binding, the overlay or its zoom-in rect is absent, this frame is
                        // dropped without evaluation.
                        val roi = viewModel.binding?.overlayView?.rectZoomIn ?: return
                        // Widens each side by 50, so a target spanning 100..300 horizontally is
                        // accepted as 50..350.
                        val margin = 50f
                        val boundingBoxCenterWithMargin = BoundingBox(
                            roi.left - margin,
                            roi.top - margin,
                            roi.right + margin,
                            roi.bottom + margin
                        )

                        val overlayWidth = viewModel.binding!!.overlayView!!.width
                        val overlayHeight = viewModel.binding!!.overlayView!!.height
                        // The face is mapped into the overlay's pixel size so it can be compared
                        // with the overlay's rectZoomIn.
                        val faceRect = viewModel.toOverlayRect(faceResult, overlayWidth, overlayHeight)
                        val boundingBox = BoundingBox(
                            faceRect.left.toFloat(),
                            faceRect.top.toFloat(),
                            faceRect.right.toFloat(),
                            faceRect.bottom.toFloat()
                        )
                        viewModel.analyzer.detectFaces(
                            faceResult,
                            boundingBox,
                            boundingBoxCenterWithMargin,
                            FirstCheckStepListener(viewModel),
                            BooleanStateListener(viewModel)
                        )
                    }
                    StepLiveness.STEP_ZOOM_OUT -> {
                        Log.d(viewModel.TAG, "checkStepZoomIn  STEP_ZOOM_OUT ")
                        val rect = viewModel.binding?.overlayView?.rectZoomOut ?: return
                        // A null zoom-out rect drops the frame before checkStepWithRect is called.
                        viewModel.checkStepWithRect(rect, faceResult, StepLiveness.STEP_ZOOM_OUT)
                    }
                    StepLiveness.STEP_ZOOM_IN -> {
                        Log.d(viewModel.TAG, "checkStepZoomIn  STEP_ZOOM_IN ")
                        val rect = viewModel.binding?.overlayView?.rectZoomIn
                        // Unlike zoom-out, the zoom-in rect is passed on even when it is null.
                        viewModel.checkStepWithRect(rect, faceResult, StepLiveness.STEP_ZOOM_IN)
                    }
                    // A null first step clears the status text, the same as an empty step list.
                    null -> viewModel.statusText.value = ""
                    else -> Unit
                }
            } else {
                viewModel.statusText.value = ""
            }
        }
    }
}
