package vng.com.vn.trueid

import androidx.camera.core.ImageProxy
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/** Processes the camera frames of a CameraX analyzer, drawing what it finds on the overlay. */
interface FrameProcessor {
    fun processFrame(proxy: ImageProxy, graphicOverlay: GraphicOverlay)
    fun reset()
}
