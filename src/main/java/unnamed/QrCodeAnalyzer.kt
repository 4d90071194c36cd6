/*
 * Decodes QR codes from CameraX frames with ZXing. analyze copies the luminance plane into a tight
 * width-by-height array, rotates it upright, crops a centered square sized from the on-screen
 * frame and decodes it. Texts longer than 20 characters go to onQrCodesDetected. The scanning flag
 * makes frames that arrive during a decode get closed and skipped.
 */
package unnamed

import android.graphics.ImageFormat.YUV_420_888
import android.graphics.ImageFormat.YUV_422_888
import android.graphics.ImageFormat.YUV_444_888
import android.graphics.RectF
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

data class QrCodeAnalyzer(val onQrCodesDetected : (value: String) -> Unit, private val frame: RectF, private val viewSize: android.util.Size) : ImageAnalysis.Analyzer {
    /**
     * Default request of 1080 by 1920 pixels, width by height.
     */
    override fun getDefaultTargetResolution(): android.util.Size {
        return android.util.Size(1080,1920)
    }

    /**
     * One reader limited to QR codes, reused for every frame and reset after each decode.
     */
    private val reader = MultiFormatReader().apply {
        val map = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to arrayListOf(BarcodeFormat.QR_CODE)
        )
        setHints(map)
    }
    private val scanning = AtomicBoolean(false)

    override fun analyze(image: ImageProxy) {
        // While busy, the frame is closed at once, since CameraX delivers no new frame until the
        // current one is closed.
        if (scanning.get()) {
            image.close()
            return
        }
        scanning.set(true)

        // Only three-plane YUV formats are handled.
        if (image.format != YUV_420_888 && image.format != YUV_422_888 && image.format != YUV_444_888
            || image.planes.size != 3
        ) {
            return
        }

        // Since format in ImageAnalysis is YUV, image.planes[0] contains the luminance plane
        val plane = image.planes[0]

        // Extract image data from callback object
        val brightnessArray = with (plane) {
            // The whole Y buffer is copied and then rewound, so its position is back at the start.
            val buffer = buffer
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            buffer.rewind()
            data
        }
        // Strip off pad
        var imageWidth = image.width
        var imageHeight = image.height
        val imageRowStride = plane.rowStride
        val imagePixelStride = plane.pixelStride
        // The source image data might be stored in a semi-planar format,
        // so we do not assume 1 backing byte[] entry per horizontal line of pixels.
        var data = ByteArray(image.width * image.height)
        var outputStride = 0

        for (row in 0 until imageHeight) {
            // Row and pixel strides skip padding and interleaved bytes, e.g. rowStride 1088 and
            // pixelStride 1 put row 2, column 5 at 2*1088+5 = 2181.
            val rowOffset = row * imageRowStride

            for (col in 0 until imageWidth) {
                val colOffset = col * imagePixelStride
                data[outputStride++] = brightnessArray[rowOffset + colOffset]
            }
        }

        // Rotate image to upright position; width and height are swapped unless rotated by 180 degrees.
        // Original image (landscape):
        //  0--------width--------+
        //  |                     |
        //  |                     |
        // height                 |
        //  |                     |
        //  |                     |
        //  +---------------------+
        // Rotated image (portrait):
        //  0----height-----+
        //  |               |
        // width            |
        //  |               |
        //  |               |
        //  |               |
        //  +---------------+
        val rotationDegrees = image.imageInfo.rotationDegrees
        if (rotationDegrees != 0 && rotationDegrees % 90 == 0) {
            val rotatedData = ByteArray(data.size)
            for (y in 0 until imageHeight) {
                for (x in 0 until imageWidth) {
                    when (rotationDegrees) {
                        // For 90 degrees with width 4 and height 3, pixel (x 0, y 0) lands at
                        // 0*3+3-0-1 = 2, the end of the first rotated row.
                        90 -> rotatedData[x * imageHeight + imageHeight - y - 1] = data[x + y * imageWidth]
                        180 -> rotatedData[imageWidth * (imageHeight - y - 1) + imageWidth - x - 1] = data[x + y * imageWidth]
                        270 -> rotatedData[y + x * imageHeight] = data[y * imageWidth + imageWidth - x - 1]
                    }
                }
            }
            data = rotatedData

            if (rotationDegrees != 180)
                // Swaps width and height in one expression: also runs after imageHeight has been
                // read, so each variable gets the other's old value.
                imageWidth = imageHeight.also { imageHeight = imageWidth }
        }
        // Scale the frame from view coordinates to image coordinates and crop a centered square
        val scale = min(imageWidth.toFloat() / viewSize.width, imageHeight.toFloat() / viewSize.height)
        val scaledFrameWidth = frame.width() * scale
        val cropWidth = scaledFrameWidth.toInt()
        val cropHeight = cropWidth

        // false means no horizontal flip.
        val luminanceSource = PlanarYUVLuminanceSource(
            data,
            imageWidth, imageHeight,
            ((imageWidth.toFloat() - scaledFrameWidth) / 2).toInt(),
            ((imageHeight.toFloat() - scaledFrameWidth) / 2).toInt(),
            cropWidth, cropHeight,
            false)

        val binary = HybridBinarizer(luminanceSource)
        val bitmap = BinaryBitmap(binary)

        try {
            val rawResult = reader.decodeWithState(bitmap)
            // Decoded texts of 20 characters or fewer are ignored.
            if (rawResult.text.length > 20) {
                onQrCodesDetected(rawResult.text)
            }
        } catch (e: NotFoundException) {
            // NotFoundException means no code was found in this crop, and the frame is dropped.
            e.printStackTrace()
        } finally {
            // The reader is reset and the image closed whether or not a code was found.
            reader.reset()
            image.close()
        }

        // Only now can the next frame be processed.
        scanning.set(false)
    }
}
