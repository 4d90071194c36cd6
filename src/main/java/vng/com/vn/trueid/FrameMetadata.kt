package vng.com.vn.trueid

/** The size and rotation (degrees) of a camera frame handed to a FrameReceiver. */
data class FrameMetadata(val width: Int, val height: Int, val rotation: Int)
