/*
 * Scans CameraX frames for QR codes with ZXing. Each frame's luminance plane is copied into a
 * tightly packed array and rotated by the frame's rotation. It is then cropped to a centered
 * square sized from the on-screen frame and decoded with a QR-only MultiFormatReader. Text longer
 * than 20 characters is passed to onQrCodesDetected. An AtomicBoolean drops incoming frames while
 * an earlier one is still being processed.
 */
package vng.com.vn.trueid

import android.graphics.ImageFormat
import android.graphics.RectF
import android.util.Log
import android.util.Size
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

data class QrCodeAnalyzer(
    val onQrCodesDetected: (qrCode: String) -> Unit,
    val frame: RectF,
    val viewSize: Size
): ImageAnalysis.Analyzer {

    private val reader = MultiFormatReader()

    init {
        // Limiting the reader to QR_CODE keeps it from trying other barcode formats on every
        // frame.
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to arrayListOf(BarcodeFormat.QR_CODE))
        reader.setHints(hints)
    }

    private val isProcessing = AtomicBoolean(false)

    override fun analyze(image: ImageProxy) {
        // A frame that arrives while another is in progress is closed at once, so CameraX can
        // deliver later images.
        if (isProcessing.get()) {
            image.close()
            return
        }

        isProcessing.set(true)
        if ((image.format == ImageFormat.YUV_420_888 ||
            image.format == ImageFormat.YUV_422_888 ||
            image.format == ImageFormat.YUV_444_888) && image.planes.size == 3) {
            // In these YUV formats plane 0 holds the Y luminance samples, which is all the decoder
            // reads.
            image.planes[0].apply {
                val byteArray = ByteArray(buffer.remaining())
                buffer.get(byteArray)
                buffer.rewind()

                val imageWidth = image.width
                val imageHeight = image.height
                val rowStride = rowStride
                val pixelStride = pixelStride

                // This copy strips row padding and pixel spacing. With width 640, rowStride 704
                // and pixelStride 1, pixel (3, 2) is read from 2*704+3 = 1411 and written to
                // 2*640+3 = 1283.
                var imageData = ByteArray(imageWidth * imageHeight)
                for (y in 0 until imageHeight) {
                    for (x in 0 until imageWidth) {
                        imageData[y * imageWidth + x] = byteArray[y * rowStride + x * pixelStride]
                    }
                }

                var _imageWidth = image.width
                var _imageHeight = image.height
                val rotationDegrees = image.imageInfo.rotationDegrees
                if (rotationDegrees != 0 && rotationDegrees % 90 == 0) {
                    val rotatedData = ByteArray(imageWidth * imageHeight)
                    for (y in 0 until imageHeight) {
                        for (x in 0 until imageWidth) {
                            when (rotationDegrees) {
                                // For 90 degrees, source pixel (x, y) becomes row x, column
                                // imageHeight-1-y of a buffer that is imageHeight wide. In a
                                // 640x480 frame, (0, 0) lands at index 479, the top-right corner.
                                90 -> rotatedData[x * imageHeight + imageHeight - y - 1] =
                                    imageData[y * imageWidth + x]

                                180 -> rotatedData[imageWidth * (imageHeight - y - 1) + imageWidth - x - 1] =
                                    imageData[y * imageWidth + x]

                                270 -> rotatedData[x * imageHeight + y] =
                                    imageData[y * imageWidth + (imageWidth - x - 1)]
                            }
                        }
                    }
                    // A quarter turn swaps width and height, while 180 degrees keeps them.
                    if (rotationDegrees != 180) {
                        _imageWidth = imageHeight
                        _imageHeight = imageWidth
                    }
                    imageData = rotatedData
                }

                // The frame is mapped from view pixels to image pixels with the smaller axis
                // scale. A 480x640 image in a 1080x1440 view gives a scale of about 0.444, so a
                // 600-wide frame becomes a 266-pixel square at left 106 and top 186.
                val scaleX = _imageWidth.toFloat() / viewSize.width.toFloat()
                val scaleY = _imageHeight.toFloat() / viewSize.height.toFloat()
                val scale = minOf(scaleX, scaleY)
                val croppedSize = (frame.width() * scale).toInt()
                val croppedLeft = ((_imageWidth.toFloat() - frame.width() * scale) / 2).toInt()
                val croppedTop = ((_imageHeight.toFloat() - frame.width() * scale) / 2).toInt()

                val luminanceSource =  PlanarYUVLuminanceSource(
                    imageData,
                    _imageWidth,
                    _imageHeight,
                    croppedLeft,
                    croppedTop,
                    croppedSize,
                    croppedSize,
                    false)

                val hybridBinarizer = HybridBinarizer(luminanceSource)
                val binaryBitmap = BinaryBitmap(hybridBinarizer)
                try {
                    val barcode = reader.decodeWithState(binaryBitmap)
                    Log.d("Barcode:", "${barcode.text}")
                    // Decoded text of 20 characters or fewer is logged but not reported.
                    if (barcode.text.length > 20) onQrCodesDetected(barcode.text)
                } catch (e: NotFoundException) {
                    e.printStackTrace()
                } finally {
                    // The reader is reset and the image closed whether or not a code was found.
                    reader.reset()
                    image.close()
                }
            }
            isProcessing.set(false)
        }
    }
}
