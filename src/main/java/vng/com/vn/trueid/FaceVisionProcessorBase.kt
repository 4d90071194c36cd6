/*
 * Runs ML Kit face detection on camera frames one at a time and turns each result into overlay
 * graphics, timing statistics and calls on a FaceMaskDetector's listener. receiveFrame stores the
 * newest frame in the pending slot. processLatestFrame moves it to the processing slot and hands
 * it to detectFaces, whose completion listener calls processLatestFrame again, so these calls
 * analyze one frame at a time and frames arriving in between replace one another. The task
 * listeners run on mainExecutor, while a Timer thread zeroes runsPerSecond every second. The code
 * casts this to FaceMaskDetector and the results to List<Face>, so the instance must be that
 * detector and T a face list.
 */
package vng.com.vn.trueid

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face

import java.nio.ByteBuffer
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.utils.facedetector.BitmapGraphic
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

abstract class FaceVisionProcessorBase<T>(context: Context) : FrameReceiver {
    /**
     * Read only for the system memory figure in the once-per-second debug log.
     */
    var activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val timer = Timer()
    /**
     * When true, processLatestFrame still moves the pending frame into the processing slot but
     * skips detection; that slot then stays filled, so later receiveFrame calls only replace the
     * pending frame.
     */
    var stopped: Boolean = false

    val mainExecutor: GuardedExecutor = GuardedExecutor(TaskExecutors.MAIN_THREAD)

    /**
     * numRuns counts successful detections since the last resetStats and never passes 500;
     * runsPerSecond counts them since the timer last zeroed it.
     */
    var numRuns: Int = 0
    var runsPerSecond: Int = 0
    var totalFrameLatency: Long = 0
    var maxFrameLatency: Long = 0
    /**
     * Minimum latencies start at Long.MAX_VALUE so the first sample always becomes the minimum.
     */
    var minFrameLatency: Long = java.lang.Long.MAX_VALUE
    var totalDetectorLatency: Long = 0
    var maxDetectorLatency: Long = 0
    var minDetectorLatency: Long = java.lang.Long.MAX_VALUE


    // Frame queue used to track frames for analysis
    var pendingFrame: FrameMetadata? = null
    var pendingBuffer: ByteBuffer? = null

    // Frame currently being analyzed
    var processingFrame: FrameMetadata? = null
    /**
     * A filled processing slot is what marks detection as in flight; it empties only when
     * processLatestFrame finds nothing pending.
     */
    var processingBuffer: ByteBuffer? = null

    init {
        // Fires immediately and then every 1000 ms on the Timer's own background thread, not on
        // the main thread where the success listener increments the counter.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runsPerSecond = 0
            }
        }, 0, 1000)
    }

    /**
     * Overwrites any frame still pending, which is dropped unprocessed. Detection starts here only
     * when the in-flight slot is empty; otherwise the in-flight frame's completion picks this frame
     * up.
     */
    @Synchronized
    override fun receiveFrame(
        imageBuffer: ByteBuffer?,
        metadata: FrameMetadata?,
        graphicOverlay: GraphicOverlay
    ) {
        pendingBuffer = imageBuffer
        pendingFrame = metadata
        if (processingBuffer == null && processingFrame == null) {
            processLatestFrame(graphicOverlay)
        }
    }

    /**
     * If there is a frame queued up, pass it to the ML Kit Vision API.
     */
    @Synchronized
    fun processLatestFrame(graphicOverlay: GraphicOverlay) {
        // Pending is moved into processing and then cleared, so when nothing is queued both
        // processing fields become null, which lets the next receiveFrame start detection
        // directly.
        processingBuffer = pendingBuffer
        processingFrame = pendingFrame
        pendingBuffer = null
        pendingFrame = null
        if (processingBuffer == null || processingFrame == null || stopped) {
            return
        }
        detectFaces(processingBuffer!!, processingFrame!!, graphicOverlay)
    }

    /**
     * Restores the starting values but leaves runsPerSecond alone; the success listener calls it
     * once 500 runs are counted, so averages cover at most 500 runs.
     */
    fun resetStats() {
        numRuns = 0
        totalFrameLatency = 0
        maxFrameLatency = 0
        minFrameLatency = java.lang.Long.MAX_VALUE
        totalDetectorLatency = 0
        maxDetectorLatency = 0
        minDetectorLatency = java.lang.Long.MAX_VALUE
    }

    /**
     * Detect faces for image ByteBuffer.
     *
     */
    fun detectFaces(
        imageBuffer: ByteBuffer,
        metadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        // Frame latency is measured from here, before the buffer is wrapped; detector latency
        // starts later, when addDetectionListeners runs after process() has been called.
        val startMs = SystemClock.elapsedRealtime()

        // The buffer is read as NV21 using the width, height and rotation from metadata, so the
        // metadata must describe this buffer.
        val image =
            InputImage.fromByteBuffer(
                imageBuffer,
                metadata.width,
                metadata.height,
                metadata.rotation,
                ImageFormat.NV21
            )

        // If this is not a FaceMaskDetector the cast throws ClassCastException; the detector's
        // task is then treated as Task<T>.
        val task = (this as FaceMaskDetector).faceDetector.process(image)
        // Listeners run in registration order on the main executor, so stats, overlay and
        // callbacks finish before the next frame is taken, whether detection succeeded or failed.
        addDetectionListeners(task as Task<T>, graphicOverlay, null, true, startMs)
            .addOnCompleteListener(mainExecutor) {
                // Begin processing the next frame.
                processLatestFrame(graphicOverlay)
            }
    }


    /**
     * Attaches a success listener that updates stats, redraws the overlay and drives the
     * detector's listener callbacks, and a failure listener that clears the overlay and reports
     * the error, both on mainExecutor. The same task is returned so callers can chain more
     * listeners. A non-null processImage is added as a BitmapGraphic before the face graphics;
     * detectFaces passes null.
     */
    fun addDetectionListeners(
        task: Task<T>,
        graphicOverlay: GraphicOverlay,
        processImage: Bitmap?,
        optional: Boolean,
        startInDetectTime: Long,
    ): Task<T> {
        val startDetectTime = SystemClock.elapsedRealtime()
        return task.addOnSuccessListener(mainExecutor) { results: T ->
            val endMs = SystemClock.elapsedRealtime()
            val currentFrameLatencyMs = endMs - startInDetectTime
            val currentDetectorLatencyMs = endMs - startDetectTime
            // Checked before counting, so the run after the 500th starts a fresh window: numRuns
            // goes from 500 to 0 and then to 1.
            if (numRuns >= 500) {
                resetStats()
            }
            numRuns++
            runsPerSecond++
            totalFrameLatency += currentFrameLatencyMs
            maxFrameLatency = kotlin.math.max(currentFrameLatencyMs, maxFrameLatency)
            minFrameLatency = kotlin.math.min(currentFrameLatencyMs, minFrameLatency)
            totalDetectorLatency += currentDetectorLatencyMs
            maxDetectorLatency = kotlin.math.max(currentDetectorLatencyMs, maxDetectorLatency)
            minDetectorLatency = kotlin.math.min(currentDetectorLatencyMs, minDetectorLatency)

            // Only log inference info once per second. When runsPerSecond is
            // equal to 1, it means this is the first frame processed during the current second.
            if (runsPerSecond == 1) {
                // numRuns was already incremented, so the averages below never divide by zero.
                Helpers.logDebug("VisionProcessorBase", "Num of Runs: $numRuns")
                Helpers.logDebug(
                    "VisionProcessorBase",
                    "Frame latency: max=" +
                            maxFrameLatency +
                            ", min=" +
                            minFrameLatency +
                            ", avg=" +
                            totalFrameLatency / numRuns
                )
                Helpers.logDebug(
                    "VisionProcessorBase",
                    "Detector latency: max=" +
                            maxDetectorLatency +
                            ", min=" +
                            minDetectorLatency +
                            ", avg=" +
                            totalDetectorLatency / numRuns
                )
                val mi = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(mi)
                // Converts bytes to megabytes with 1024 × 1024, so 2147483648 bytes logs as 2048
                // MB.
                val availableMegs = mi.availMem / 1048576L
                Log.d("VisionProcessorBase", "Memory available in system: $availableMegs MB")
            }
            // Each result replaces the previous overlay content: the overlay is cleared, then one
            // FaceGraphic is added per face.
            graphicOverlay.clear()
            if (processImage != null) {
                Log.e(
                    "VisionProcessorBase",
                    "Memory available in system: @@@@@@@@@@@@@MB"
                )
                graphicOverlay.add(
                    BitmapGraphic(
                        graphicOverlay,
                        processImage
                    )
                )
            }

            val faceMaskDetector = this as FaceMaskDetector
            // Relies on T being List<Face>; any other result type fails here or when its elements
            // are used.
            val faces = results as List<Face>
            for (face in faces) {
                graphicOverlay.add(FaceGraphic(graphicOverlay, face))
                // A verbose dump of each face's box, angles, landmarks and probabilities, written
                // only while Helpers.isDebug is set.
                if (Helpers.isDebug && face != null) {
                    Log.v(
                        "LogTagForTest",
                        "face bounding box: " + face.boundingBox.flattenToString()
                    )
                    Log.v("LogTagForTest", "face Euler Angle X: " + face.headEulerAngleX)
                    Log.v("LogTagForTest", "face Euler Angle Y: " + face.headEulerAngleY)
                    Log.v("LogTagForTest", "face Euler Angle Z: " + face.headEulerAngleZ)
                    // Landmark type ids of ML Kit's FaceLandmark, paired with their names below
                    val landMarkTypes = intArrayOf(0, 11, 5, 10, 4, 9, 3, 7, 1, 6)
                    val landMarkTypesStrings = arrayOf(
                        "MOUTH_BOTTOM",
                        "MOUTH_RIGHT",
                        "MOUTH_LEFT",
                        "RIGHT_EYE",
                        "LEFT_EYE",
                        "RIGHT_EAR",
                        "LEFT_EAR",
                        "RIGHT_CHEEK",
                        "LEFT_CHEEK",
                        "NOSE_BASE"
                    )
                    for (i in landMarkTypes.indices) {
                        val landmark = face.getLandmark(landMarkTypes[i])
                        if (landmark == null) {
                            Log.v(
                                "LogTagForTest",
                                "No landmark of type: " + landMarkTypesStrings[i] + " has been detected"
                            )
                        } else {
                            val landmarkPosition = landmark.position
                            val landmarkPositionStr = String.format(
                                Locale.US,
                                "x: %f , y: %f",
                                landmarkPosition.x,
                                landmarkPosition.y
                            )
                            Log.v(
                                "LogTagForTest",
                                "Position for face landmark: " + landMarkTypesStrings[i] + " is :" + landmarkPositionStr
                            )
                        }
                    }
                    Log.v(
                        "LogTagForTest",
                        "face left eye open probability: " + face.leftEyeOpenProbability
                    )
                    Log.v(
                        "LogTagForTest",
                        "face right eye open probability: " + face.rightEyeOpenProbability
                    )
                    Log.v("LogTagForTest", "face smiling probability: " + face.smilingProbability)
                    Log.v("LogTagForTest", "face tracking id: " + face.trackingId)
                }
            }

            // Scale between the analysed image and the overlay is set up once
            if (!faceMaskDetector.isScaleSetUp) {
                // The flag is set first, so this block runs once for the detector whatever sizes
                // the overlay reports at that moment.
                faceMaskDetector.isScaleSetUp = true
                val maskView = faceMaskDetector.maskView
                val width = graphicOverlay.width
                val height = graphicOverlay.height
                val imageWidth = graphicOverlay.imageWidth
                val imageHeight = graphicOverlay.imageHeight
                Log.d(
                    "setUpScale",
                    "cameraWidth " + width + " cameraHeight " + height + " imageWidth " + imageWidth + " imageHeight " + imageHeight
                )
                // The factors are filled in only while one is still 0, so scales set elsewhere are
                // kept. For example, an overlay of 1080×1920 over a 480×640 image gives
                // scaleFactorX 2.25 and scaleFactorY 3.0.
                if (maskView.scaleFactorX == 0f || maskView.scaleFactorY == 0f) {
                    maskView.scaleFactorX = width.toFloat() / imageWidth
                    maskView.scaleFactorY = height.toFloat() / imageHeight
                    maskView.offsetX = 0
                    maskView.realWidth = width
                    maskView.realHeight = height
                }
                Log.d(
                    "setUpScale",
                    "_scaleX " + maskView.scaleFactorX + " _scaleY " + maskView.scaleFactorY +
                            " realWidth " + maskView.realWidth + " realHeight " + maskView.realHeight
                )
            }

            // Only a lone face goes through the fit check; zero faces or several go to the else
            // branch below.
            if (faces.size == 1) {
                Log.i("FaceDetectorProcessor", "detectFace detectFace ")
                // maskView is lateinit in FaceMaskDetector
                val hasMaskView = try {
                    // Reading the lateinit property is enough to throw when it was never assigned.
                    faceMaskDetector.maskView
                    true
                } catch (e: UninitializedPropertyAccessException) {
                    false
                }
                if (hasMaskView) {
                    val face = faces[0]
                    val isFaceStraight: Boolean
                    // Angles are checked in the order X, Z, Y; the first whose
                    // detectLeftOrRightTurn value exceeds maxTurnAngle marks the face as not
                    // straight, and only all three within the limit make it straight.
                    if (faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleX) > faceMaskDetector.maxTurnAngle) {
                        Log.e(
                            "FaceDetectorProcessor",
                            "detectLeftOrRightTurn(face.headEulerAngleX) " +
                                    faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleX) +
                                    " face.headEulerAngleX " + face.headEulerAngleX
                        )
                        isFaceStraight = false
                    } else if (faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleZ) > faceMaskDetector.maxTurnAngle) {
                        Log.e(
                            "FaceDetectorProcessor",
                            "detectLeftOrRightTurn(face.headEulerAngleZ) " +
                                    faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleZ) +
                                    " face.headEulerAngleZ " + face.headEulerAngleZ
                        )
                        isFaceStraight = false
                    } else if (!(faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleY) > faceMaskDetector.maxTurnAngle)) {
                        isFaceStraight = true
                    } else {
                        Log.e(
                            "FaceDetectorProcessor",
                            "detectLeftOrRightTurn(face.headEulerAngleY) " +
                                    faceMaskDetector.detectLeftOrRightTurn(face.headEulerAngleY) +
                                    " face.headEulerAngleY " + face.headEulerAngleY
                        )
                        isFaceStraight = false
                    }

                    if (isFaceStraight) {
                        // Map the face box onto the mask view (mirrored horizontally)
                        val maskView = faceMaskDetector.maskView
                        val centerX = face.boundingBox.centerX().toFloat()
                        // The x centre is flipped: image x is scaled to view units and subtracted
                        // from realWidth. With realWidth 1080, scaleFactorX 2.25 and a box centre
                        // at x 100, faceCenterX is 1080 − 225 + 0 = 855.
                        val faceCenterX =
                            maskView.realWidth - centerX * maskView.scaleFactorX + maskView.offsetX
                        val faceCenterY = face.boundingBox.centerY() * maskView.scaleFactorY
                        // Width and height each use their own axis factor, so the box is stretched
                        // the same way as the image-to-view mapping.
                        val halfWidth = face.boundingBox.width() / 2.0f * maskView.scaleFactorX
                        val halfHeight = face.boundingBox.height() / 2.0f * maskView.scaleFactorY
                        maskView.faceLeft = faceCenterX - halfWidth
                        maskView.faceTop = faceCenterY - halfHeight
                        maskView.faceRight = faceCenterX + halfWidth
                        maskView.faceBottom = faceCenterY + halfHeight
                        maskView.invalidate()

                        // The face rectangle tested below is a copy of maskView's detectFrame, not
                        // the edges computed just above.
                        val faceRect = RectF(maskView.detectFrame)
                        val ovalRect = maskView.ovalRect
                        Log.d(
                            "Trueid",
                            " faceInChildOval deltaWidth : " + faceMaskDetector.deltaWidth +
                                    " parent Width " + ovalRect.width() + " parent height " + ovalRect.height()
                        )
                        val deltaWidth = faceMaskDetector.deltaWidth
                        // The face must sit inside the oval shrunk by deltaWidth on every side,
                        // and an empty or inverted oval always fails. For example, an oval from
                        // left 100 to right 900 with deltaWidth 20 accepts face edges from 120 to
                        // 880.
                        val isInOval = ovalRect.left < ovalRect.right &&
                                ovalRect.top < ovalRect.bottom &&
                                ovalRect.left + deltaWidth <= faceRect.left &&
                                ovalRect.top + deltaWidth <= faceRect.top &&
                                ovalRect.right - deltaWidth >= faceRect.right &&
                                ovalRect.bottom - deltaWidth >= faceRect.bottom
                        // Only widths are compared: in an 800-wide oval, a face 600 wide gives
                        // 0.75 and fits, 400 gives 0.5 and is too small, and 800 gives 1.0 and is
                        // too large.
                        val sizeRatio = faceRect.width() / ovalRect.width()
                        val isSizeFit = sizeRatio >= 0.6f && sizeRatio <= 0.95f
                        Log.d("Trueid", "faceInChildOval : $sizeRatio")
                        // isFaceTooSmall is reset on every straight single-face frame and set only
                        // when the ratio is below 0.6, staying false above 0.95. Its last value is
                        // what the no-face branch reports.
                        faceMaskDetector.isFaceTooSmall = false
                        if (sizeRatio < 0.6f) {
                            faceMaskDetector.isFaceTooSmall = true
                        }
                        if (sizeRatio > 0.95f) {
                            faceMaskDetector.isFaceTooSmall = false
                        }
                        // A fit needs all three: inside the oval, a ratio in [0.6, 0.95] and
                        // faceValidate passing. This path sets progress to 1, calls onFaceFit and
                        // its own postInvalidate, then returns from the listener, skipping the
                        // shared redraw at the end.
                        if (isInOval && isSizeFit && faceMaskDetector.faceValidate(face)) {
                            Log.i("FaceDetectorProcessor", "success isFaceStraight(face) && faceValidate(face)")
                            faceMaskDetector.maskView.process = 1f
                            faceMaskDetector.listener.onFaceFit()
                            graphicOverlay.postInvalidate()
                            return@addOnSuccessListener
                        }
                    }
                    Log.i("FaceDetectorProcessor", "fail isFaceStraight(face) && faceValidate(face) ")
                    // Reached when the face is not straight or did not fit. faceValidate is called
                    // again here, and a failure is reported as onEyesClosed rather than
                    // onFaceNotFit.
                    if (!faceMaskDetector.faceValidate(face)) {
                        faceMaskDetector.maskView.process = 0f
                        faceMaskDetector.listener.onEyesClosed()
                    } else {
                        faceMaskDetector.maskView.process = 0f
                        faceMaskDetector.listener.onFaceNotFit(false)
                    }
                } else {
                    Helpers.log("jdoe detectFace faceDetectionView")
                }
            } else {
                // With no face, onFaceNotFit gets the isFaceTooSmall value left by the last
                // straight single-face frame, followed by onNoFace; more than one face gives
                // onMultipleFaces only.
                faceMaskDetector.maskView.process = 0f
                if (faces.size > 1) {
                    faceMaskDetector.listener.onMultipleFaces()
                } else {
                    faceMaskDetector.listener.onFaceNotFit(faceMaskDetector.isFaceTooSmall)
                    faceMaskDetector.listener.onNoFace()
                }
            }


            // Schedules an overlay redraw; postInvalidate may be called from any thread.
            graphicOverlay.postInvalidate()
        }
            .addOnFailureListener(mainExecutor) { e ->
                graphicOverlay.clear()

                // On failure the overlay is emptied, a short Toast shows the message and cause,
                // and the error is logged. The completion listener chained in detectFaces still
                // moves on to the next frame.
                graphicOverlay.postInvalidate()
                val error = "Failed to process. Error: " + e.localizedMessage
                // trimIndent strips the raw string's shared indentation, leaving the message and
                // the cause on two lines.
                Toast.makeText(
                    graphicOverlay.context,
                    """
          $error
          Cause: ${e.cause}
          """.trimIndent(),
                    Toast.LENGTH_SHORT
                )
                    .show()
                Log.d("VisionProcessorBase", error)
                e.printStackTrace()
                Log.e("FaceDetectorProcessor", "Face detection failed " + e)
            }


    }

}
