package vn.ai.trueid.sdk

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * The front camera for tests and the example. CameraX reaches no camera under Robolectric, so these
 * shadows stand in for the device beneath it: binding succeeds, the analyzer the code gave
 * ImageAnalysis receives the frames of the scene in front of the camera (640x480, turned 270 degrees
 * like a phone's front sensor), and a picture taken is the scene saved as a JPEG, as the camera would.
 */
object FakeCamera {
    const val WIDTH = 480 // the upright picture
    const val HEIGHT = 640

    /** A face (its oval in the upright picture), or none; a closed eye shows skin. */
    data class Scene(val face: RectF?, val eyesOpen: Boolean = true)

    @Volatile
    var scene = Scene(null)

    /** A still picture held up to the camera: every photo taken is this one. */
    @Volatile
    var stillPicture: ByteArray? = null

    private var analyzer: Pair<Executor, ImageAnalysis.Analyzer>? = null

    fun reset() {
        scene = Scene(null)
        stillPicture = null
        analyzer = null
    }

    fun luma(x: Int, y: Int): Int {
        val face = scene.face ?: return 30
        val rx = face.width() / 2
        val ry = face.height() / 2
        val dx = (x - face.centerX()) / rx
        val dy = (y - face.centerY()) / ry
        if (dx * dx + dy * dy > 1) return 30
        if (scene.eyesOpen) {
            for (side in listOf(-1, 1)) {
                val ex = (x - face.centerX() - side * 0.35f * rx) / (0.16f * rx)
                val ey = (y - face.centerY() + 0.25f * ry) / (0.16f * rx)
                if (ex * ex + ey * ey <= 1) return 20
            }
        }
        return 170
    }

    fun jpeg(): ByteArray {
        val image = BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until HEIGHT) for (x in 0 until WIDTH) image.raster.setSample(x, y, 0, luma(x, y))
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** Hands one frame of the scene to the code's analyzer on its executor, as CameraX does; it is closed once analysed. */
    fun deliver(): Frame {
        val frame = Frame()
        val (executor, target) = analyzer ?: error("nothing is bound to the camera")
        val handed = CountDownLatch(1)
        executor.execute {
            target.analyze(frame)
            handed.countDown()
        }
        handed.await()
        return frame
    }

    /** A YUV_420_888 sensor frame: (sx, sy) shows the upright picture's (sy, WIDTH - 1 - sx). */
    class Frame : ImageProxy {
        private val w = HEIGHT
        private val h = WIDTH
        private val y = ByteArray(w * h).also { for (sy in 0 until h) for (sx in 0 until w) it[sy * w + sx] = luma(sy, w - 1 - sx).toByte() }
        private val chroma = ByteArray(w * h / 4) { 128.toByte() }

        @Volatile
        var closed = false

        private fun plane(bytes: ByteArray, rowStride: Int) = object : Image.Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }

        private val media = object : Image() {
            init {
                mIsImageValid = true
            }

            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = w
            override fun getHeight() = h
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes(): Array<Plane> = arrayOf(plane(y, w), plane(chroma, w / 2), plane(chroma, w / 2))
            override fun close() {}
        }

        override fun close() {
            closed = true
        }

        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImage(): Image = media
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 270
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
    }

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion")
    class ShadowProviderCompanion {
        @Implementation
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val impl = Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl")
            return Futures.immediateFuture(
                ReflectionHelpers.callConstructor(
                    ProcessCameraProvider::class.java,
                    ReflectionHelpers.ClassParameter(impl, impl.getDeclaredConstructor().newInstance())
                )
            )
        }
    }

    @Implements(ProcessCameraProvider::class)
    class ShadowProvider {
        @Implementation
        fun unbindAll() {
        }

        @Implementation
        fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera? = null
    }

    @Implements(ImageAnalysis::class)
    class ShadowImageAnalysis {
        @Implementation
        fun setAnalyzer(executor: Executor, target: ImageAnalysis.Analyzer) {
            analyzer = executor to target
        }
    }

    @Implements(ImageCapture::class)
    class ShadowImageCapture {
        @Implementation
        fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            val file = options.file!!
            file.writeBytes(stillPicture ?: jpeg())
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
        }
    }

    val shadows = arrayOf(ShadowProviderCompanion::class, ShadowProvider::class, ShadowImageAnalysis::class, ShadowImageCapture::class)
}
