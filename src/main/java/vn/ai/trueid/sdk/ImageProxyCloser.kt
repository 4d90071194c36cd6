/*
 * Wraps a camera frame so invoking it as a plain callback closes that frame.
 */
package vn.ai.trueid.sdk

import androidx.camera.core.ImageProxy

class ImageProxyCloser(private val imageProxy: ImageProxy) : () -> Unit {
    override fun invoke() {
        imageProxy.close()
    }
}
