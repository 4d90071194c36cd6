package vn.ai.trueid.sdk

// Creates the face detector lazily, on first access.
internal object ServiceHolder {
    /**
     * The default lazy is synchronized, so the lookup runs once and is cached.
     */
    val detectorLazy = lazy { FaceDetectorHelper() }
}
