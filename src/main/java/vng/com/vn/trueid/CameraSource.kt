/*
 * The processing thread that runs processingRunnable is not created in this class and has to be
 * set in processingThread. releaseCamera and stop rely on that field to join the thread. Frames
 * reach frameProcessor only while holding processorLock, so stop cannot stop the processor in the
 * middle of a frame.
 */
package vng.com.vn.trueid

import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager
import com.google.android.gms.common.images.Size
import java.nio.ByteBuffer
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/**
 * Opens the camera of [facing] (android.hardware.Camera, as CameraSourcePreview shows it) and hands
 * its NV21 preview frames to [frameProcessor] on a processing thread: the latest frame each time,
 * older ones are dropped.
 */
@Suppress("DEPRECATION")
class CameraSource(private val activity: Activity, overlay: GraphicOverlay?) {
    /**
     * Throws IllegalArgumentException when overlay is null, so every frame handed on carries a
     * non-null overlay.
     */
    val graphicOverlay: GraphicOverlay = requireNotNull(overlay)
    @JvmField var camera: Camera? = null
    @JvmField var facing = Camera.CameraInfo.CAMERA_FACING_BACK
    @JvmField var previewSize: Size? = null
    @JvmField var processingThread: Thread? = null
    @JvmField val processingRunnable = FrameProcessingRunnable()
    val processorLock = Any()
    var frameProcessor: FrameReceiver? = null
    private var rotationDegrees = 0

    fun createCamera(): Camera {
        // Takes the first camera whose facing matches. If none matches, id 0 is opened, e.g. a
        // front request on a device with only a back camera.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { i ->
            Camera.CameraInfo().also { Camera.getCameraInfo(i, it) }.facing == facing
        } ?: 0
        val camera = Camera.open(id)
        val parameters = camera.parameters
        // Picks the supported size whose pixel count is nearest 640x480 = 307200. For example,
        // 1280x720 is off by 614400 and 352x288 is off by 205824, so 352x288 wins.
        val size = parameters.supportedPreviewSizes?.minByOrNull { Math.abs(it.width * it.height - 640 * 480) }
        if (size != null) parameters.setPreviewSize(size.width, size.height)
        // Read back after setting, so previewSize holds the parameters' size even when no
        // supported list was offered.
        val preview = parameters.previewSize
        previewSize = Size(preview.width, preview.height)
        parameters.previewFormat = ImageFormat.NV21
        rotationDegrees = rotationOf(id)
        // Parameter changes take effect only once assigned back to the camera.
        camera.parameters = parameters
        // The callback only swaps the pending buffer; no processing runs on the camera's callback
        // thread.
        camera.setPreviewCallback { data, _ -> processingRunnable.setNextFrame(data) }
        return camera
    }

    /** The clockwise rotation that turns the camera's image upright on the current display. */
    private fun rotationOf(cameraId: Int): Int {
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        val display = (activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val degrees = when (display.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Front cameras add the display rotation and back cameras subtract it. For example, a back
        // camera with orientation 90 at ROTATION_90 gives (90-90+360)%360 = 0.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (info.orientation + degrees) % 360
        else (info.orientation - degrees + 360) % 360
    }

    fun releaseCamera() {
        // Ends the run loop, then waits for the current frame to finish before the camera is
        // released.
        processingRunnable.setActive(false)
        processingThread?.join()
        processingThread = null
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun stop() {
        releaseCamera()
        // Runs after the join, so no frame is in receiveFrame when the processor is stopped.
        synchronized(processorLock) { frameProcessor?.stop() }
    }

    inner class FrameProcessingRunnable : Runnable {
        private val lock = Object()
        private var active = true
        private var pending: ByteArray? = null

        fun setActive(active: Boolean) = synchronized(lock) {
            this.active = active
            lock.notifyAll()
        }

        fun setNextFrame(data: ByteArray) = synchronized(lock) {
            pending = data
            lock.notifyAll()
        }

        override fun run() {
            while (true) {
                val data: ByteArray
                synchronized(lock) {
                    // Wakes on a new frame or on deactivation. Since active is checked first, a
                    // pending frame is dropped once deactivated.
                    while (active && pending == null) lock.wait()
                    if (!active) return
                    data = pending!!
                    // Emptying the slot lets a frame arriving during processing be kept, replacing
                    // any earlier unprocessed one.
                    pending = null
                }
                // Frames that arrive before createCamera has set a size are dropped.
                val size = previewSize ?: continue
                synchronized(processorLock) {
                    frameProcessor?.receiveFrame(ByteBuffer.wrap(data), FrameMetadata(size.width, size.height, rotationDegrees), graphicOverlay)

                }
            }
        }
    }
}
