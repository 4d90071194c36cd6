package vng.com.vn.trueid

import java.nio.ByteBuffer
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/** Receives the NV21 preview frames of a CameraSource. */
interface FrameReceiver {
    fun receiveFrame(imageBuffer: ByteBuffer?, metadata: FrameMetadata?, graphicOverlay: GraphicOverlay)

    fun reset()

    /** Stops processing for good. */
    fun stop() = reset()
}
