/*
 * Renders one ML Kit text element over the camera preview: its box is copied, mapped from image to
 * view coordinates, outlined in white, and the recognised text is written along its bottom edge.
 */
package vng.com.vn.trueid

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.mlkit.vision.text.Text
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/** Draws a recognized text element: its box and its text, mapped onto the overlay. */
class TextGraphic(overlay: GraphicOverlay, private val element: Text.Element) : GraphicOverlay.Graphic(overlay) {
    val rectPaint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }
    val textPaint = Paint().apply { color = Color.WHITE; textSize = 36f }

    override fun draw(canvas: Canvas) {
        // An element with no bounding box draws nothing.
        val box = element.boundingBox ?: return
        val rect = RectF(box)
        // mapRect rewrites the copy in place, so the element's own box stays in image coordinates.
        overlay.transformationMatrix.mapRect(rect)
        canvas.drawRect(rect, rectPaint)
        canvas.drawText(element.text, rect.left, rect.bottom, textPaint)
    }
}
