/*
 * Runs on-device text recognition on camera frames and turns the recognized text into MRZ data for
 * an ID card or a passport. processFrame converts each ImageProxy to an InputImage and hands it to
 * the recognizer of the TextRecProcessor that this object must also be. It closes the proxy once
 * the task completes, whether it succeeds or fails. Listeners run on the main thread through
 * mainExecutor: success updates latency statistics, redraws the overlay, and scans the text,
 * reporting each MRZ it can build through onMrzInfoScanned. A Timer shares framesInSecond and
 * zeroes it every second.
 */
package vng.com.vn.trueid

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min
import org.jmrtd.lds.icao.MRZInfo
import vng.com.vn.trueid.models.DocType
import vng.com.vn.trueid.utils.Helpers
import vng.com.vn.trueid.utils.facedetector.BitmapGraphic
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/**
 * Subclasses must also implement TextRecProcessor, because processFrame and onTextSuccess cast
 * this to it and would otherwise throw ClassCastException.
 */
abstract class VisionProcessorBase<T>(context: Context) : FrameProcessor {
    
    /**
     * When true, processFrame returns before starting recognition.
     */
    var busy = false
    
    /**
     * Counts successful detections since the last reset and divides the latency totals into
     * averages.
     */
    var runCount = 0

    /**
     * Latencies are in milliseconds from elapsedRealtime; the minimums start at Long.MAX_VALUE so
     * the first sample always replaces them.
     */
    var totalFrameLatency: Long = 0
    var maxFrameLatency: Long = 0
    var minFrameLatency = Long.MAX_VALUE
    var totalDetectorLatency: Long = 0
    var maxDetectorLatency: Long = 0
    var minDetectorLatency = Long.MAX_VALUE
    /**
     * Counts successes in the current one-second window; the first success after each reset
     * triggers the log output.
     */
    var framesInSecond = 0
    var activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val timer = Timer()

    /**
     * Success and failure listeners run on this executor, so overlay and Toast work happens on the
     * main thread.
     */
    val mainExecutor = GuardedExecutor(TaskExecutors.MAIN_THREAD)

    init {
        // 1秒毎にFPSをリセット
        timer.scheduleAtFixedRate(object : TimerTask() {
            // Runs on the Timer's own thread, with a delay of 0 ms and a period of 1000 ms, so the
            // first window opens at construction.
            override fun run() {
                framesInSecond = 0
            }
        }, 0, 1000)
    }

    /**
     * frameStart is read before the busy check, so the frame latency includes the image conversion
     * and the recognition call.
     */
    override fun processFrame(proxy: ImageProxy, graphicOverlay: GraphicOverlay) {
        val frameStart = SystemClock.elapsedRealtime()

        if (busy) {
            return
        }


        // The rotation degrees let the recognizer read the text upright; proxy.image!! throws if
        // the proxy carries no image.
        @SuppressLint("UnsafeOptInUsageError", "UnsafeExperimentalUsageError")
        val inputImage = InputImage.fromMediaImage(proxy.image!!, proxy.imageInfo.rotationDegrees)
        (this as TextRecProcessor).textRecognizer
            .process(inputImage)
            .addListeners(graphicOverlay, null, true, frameStart)
            .addOnCompleteListener {close(proxy, it)}
    }

    /**
     * detectorStart is taken after process() has returned its task, so the detector latency runs
     * from then until the success listener fires; processFrame passes a null bitmap, so no camera
     * image is drawn.
     */
    fun <T> Task<T>.addListeners(graphicOverlay: GraphicOverlay, bitmap: Bitmap?, showLatency: Boolean, frameStart: Long): Task<T>{
        val detectorStart = SystemClock.elapsedRealtime()
        return addOnSuccessListener(mainExecutor) { t ->
            onTextSuccess(frameStart, detectorStart, graphicOverlay, bitmap, showLatency, t)
        }
            .addOnFailureListener(mainExecutor) { e ->
                onTextFailure(graphicOverlay, e)
            }
    }


    /**
     * framesInSecond is not touched here; only the Timer resets it.
     */
    fun resetStats() {
        runCount = 0
        totalFrameLatency = 0
        maxFrameLatency = 0
        minFrameLatency = Long.MAX_VALUE
        totalDetectorLatency = 0
        maxDetectorLatency = 0
        minDetectorLatency = Long.MAX_VALUE
    }

    private fun <T> onTextSuccess(
        frameStart: Long,
        detectorStart: Long,
        graphicOverlay: GraphicOverlay,
        originalCameraImage: Bitmap?,
        showLatency: Boolean,
        result: T
    ) {
        val endTime = SystemClock.elapsedRealtime()
        // The frame latency spans the whole frame, while the detector latency covers only the
        // recognition task.
        val currentFrameLatency = endTime - frameStart
        val currentDetectorLatency = endTime - detectorStart
        // On the 501st success the stats reset and runCount becomes 1 again, so averages cover at
        // most the last 500 runs.
        if (runCount >= 500) {
            resetStats()
        }
        runCount++
        framesInSecond++
        totalFrameLatency += currentFrameLatency
        maxFrameLatency = max(currentFrameLatency, maxFrameLatency)
        minFrameLatency = min(currentFrameLatency, minFrameLatency)
        totalDetectorLatency += currentDetectorLatency
        maxDetectorLatency = max(currentDetectorLatency, maxDetectorLatency)
        minDetectorLatency = min(currentDetectorLatency, minDetectorLatency)

        // Logs only once per one-second window; averages use integer division, e.g. 1234 ms over
        // 10 runs logs 123.
        if (framesInSecond == 1) {
            Log.d(
                TAG, "Num of Runs: $runCount"
             )
            Log.d(
                TAG, "Frame latency: max=" + maxFrameLatency +
                        ", min=" + minFrameLatency +
                        ", avg=" + totalFrameLatency / runCount
            )
            Log.d(
                TAG, "Detector latency: max=" + maxDetectorLatency +
                        ", min=" + minDetectorLatency +
                        ", avg=" + totalDetectorLatency / runCount
            )
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            // Divides by 1,048,576 bytes per MB, e.g. 2,147,483,648 bytes logs 2048.
            val availableMegs = mi.availMem / 0x100000L
            Log.d(TAG, "Memory available in system: $availableMegs MB")
        }

        graphicOverlay.clear()
        if (originalCameraImage != null) {
            graphicOverlay.add(BitmapGraphic(graphicOverlay, originalCameraImage))
        }
        val textRecProcessor = this as TextRecProcessor
        val text = result as Text
        Helpers.log("TextRecProcessor", "On-device Text detection successful")

        // Logs every recognized block, line and element
        Helpers.log("LogTagForTest", "Detected text has : " + text.textBlocks.size + " blocks")
        // Debug dump of every block, line, and element; the !! on boundingBox and cornerPoints
        // throws if the recognizer returned null for them.
        for (i in text.textBlocks.indices) {
            val lines = text.textBlocks[i].lines
            Helpers.log("LogTagForTest", String.format("Detected text block %d has %d lines", i, lines.size))
            for (j in lines.indices) {
                val elements = lines[j].elements
                Helpers.log("LogTagForTest", String.format("Detected text line %d has %d elements", j, elements.size))
                for (k in elements.indices) {
                    val element = elements[k]
                    Helpers.log("LogTagForTest", String.format("Detected text element %d says: %s", k, element.text))
                    Helpers.log(
                        "LogTagForTest",
                        String.format("Detected text element %d has a bounding box: %s", k, element.boundingBox!!.flattenToString())
                    )
                    Helpers.log(
                        "LogTagForTest",
                        String.format("Expected corner point size is 4, get %d", element.cornerPoints!!.size)
                    )
                    for (point in element.cornerPoints!!) {
                        Helpers.log(
                            "LogTagForTest",
                            String.format("Corner point for element %d is located at: x - %d, y = %d", k, point.x, point.y)
                        )
                    }
                }
            }
        }

        // Accumulates the recognized text and looks for the MRZ lines of the selected document type
        graphicOverlay.clear()
        // The buffer restarts for every frame, so both MRZ lines must appear in the same frame;
        // element texts are joined with no separator, e.g. "IDVNM" and "123" give "IDVNM123".
        textRecProcessor.scannedTextBuffer = ""
        val blocks = text.textBlocks
        for (i in blocks.indices) {
            val lines = blocks[i].lines
            for (j in lines.indices) {
                val elements = lines[j].elements
                for (k in elements.indices) {
                    val element = elements[k]
                    // Each element gets a green box with transparent text, but only the passport
                    // branch adds it to the overlay.
                    val textGraphic = TextGraphic(graphicOverlay, element)
                    textGraphic.rectPaint.color = Color.GREEN
                    textGraphic.textPaint.color = Color.alpha(0)
                    textGraphic.postInvalidate()
                    textRecProcessor.scannedTextBuffer = textRecProcessor.scannedTextBuffer + element.text
                    val docType = textRecProcessor.docType
                    val mrzInfo: MRZInfo
                    if (docType == DocType.ID_CARD) {
                        // Both patterns are recompiled for every element and searched anywhere in
                        // the buffer so far; once they match, each later element of the frame
                        // matches again and can report the MRZ again.
                        val line1Matcher = Pattern.compile(textRecProcessor.idCardLine1Regex).matcher(textRecProcessor.scannedTextBuffer)
                        val line2Matcher = Pattern.compile(textRecProcessor.idCardLine2Regex).matcher(textRecProcessor.scannedTextBuffer)
                        if (!line1Matcher.find() || !line2Matcher.find()) {
                            continue
                        }
                        val line1 = line1Matcher.group(0)
                        val line2 = line2Matcher.group(0)
                        Helpers.log("TextRecProcessor", "Scanned scannedTextBuffer: ${textRecProcessor.scannedTextBuffer} ")
                        Helpers.log("TextRecProcessor", "Scanned scannedTextBuffer line1: $line1 ")
                        Helpers.log("TextRecProcessor", "Scanned scannedTextBuffer line2: $line2 ")
                        if (!line1.contains(textRecProcessor.idCardLine1Keyword)) {
                            continue
                        }
                        // The match must be at least 14 characters long, or substring throws;
                        // characters 5 to 13 form the number, with letter O read as digit 0.
                        val docNumber = line1.substring(5, 14).replace("O", "0")
                        val dateOfBirth = line2.substring(0, 6)
                        val expiryDate = line2.substring(8, 14)
                        Helpers.log(
                            "TextRecProcessor",
                            "Scanned scannedTextBuffer Text Buffer ID Card ->>>> Doc Number: " + docNumber +
                                    " DateOfBirth: " + dateOfBirth + " ExpiryDate: " + expiryDate
                        )
                        // A null result from buildMrzInfo skips this element instead of reporting.
                        mrzInfo = Helpers.buildMrzInfo(docNumber, dateOfBirth, expiryDate) ?: continue
                    } else {
                        // Any document type other than ID card or passport skips every element.
                        if (docType != DocType.PASSPORT) {
                            continue
                        }
                        val line1Matcher = Pattern.compile(textRecProcessor.passportLine1Regex).matcher(textRecProcessor.scannedTextBuffer)
                        val line2Matcher = Pattern.compile(textRecProcessor.passportLine2Regex).matcher(textRecProcessor.scannedTextBuffer)
                        if (!line1Matcher.find() || !line2Matcher.find()) {
                            continue
                        }
                        graphicOverlay.add(textGraphic)
                        val line2 = line2Matcher.group(0)
                        // For example, "C01X00T478VNM9001154M3001017..." gives number "C01X00T47"
                        // (characters 0 to 8), birth date "900115" (13 to 18) and expiry "300101"
                        // (21 to 26); only the number has O replaced with 0.
                        val docNumber = line2.substring(0, 9).replace("O", "0")
                        val dateOfBirth = line2.substring(13, 19)
                        val expiryDate = line2.substring(21, 27)
                        Helpers.log(
                            "TextRecProcessor",
                            "Scanned Text Buffer Passport ->>>> Doc Number: " + docNumber +
                                    " DateOfBirth: " + dateOfBirth + " ExpiryDate: " + expiryDate
                        )
                        mrzInfo = Helpers.buildMrzInfo(docNumber, dateOfBirth, expiryDate) ?: continue
                    }
                    // Called once for every element at which a full MRZ could be built.
                    textRecProcessor.onMrzInfoScanned(mrzInfo)
                }
            }
        }
        graphicOverlay.postInvalidate() 
    }

    /**
     * Clears the overlay and shows a short Toast with the message and its cause on two lines, then
     * logs the error.
     */
    private fun onTextFailure(graphicOverlay: GraphicOverlay, e: Exception) {
        graphicOverlay.clear()
        graphicOverlay.postInvalidate()
        val error = "Failed to process. Error: " + e.localizedMessage
        Toast.makeText(
            graphicOverlay.context,
            """
          $error
          Cause: ${e.cause}
          """.trimIndent(),
            Toast.LENGTH_SHORT
        )
            .show()
        Log.d(TAG, error)
        e.printStackTrace()
        Helpers.log("TextRecProcessor", "Text detection failed.$e")
    }

    companion object {
        /**
         * Ignores the task, so the proxy is closed whatever the outcome, which lets the camera
         * deliver the next frame.
         */
        private fun close(proxy: ImageProxy, t: Task<*>) = proxy.close()


        private const val TAG = "VisionProcessorBase"
    }
}
