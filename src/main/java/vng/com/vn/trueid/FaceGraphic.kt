/*
 * Keeps one detected face and, on each draw, maps a copy of its bounding box through the overlay's
 * current transformation matrix before stroking it.
 */
package vng.com.vn.trueid

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.mlkit.vision.face.Face
import vng.com.vn.trueid.utils.facedetector.GraphicOverlay

/** Draws a detected face's box, mapped onto the overlay. */
class FaceGraphic(overlay: GraphicOverlay, private val face: Face) : GraphicOverlay.Graphic(overlay) {
    private val boxPaint = Paint().apply { color = Color.GREEN; style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun draw(canvas: Canvas) {
        // Works on a copy, so face.boundingBox itself stays in image coordinates.
        val rect = RectF(face.boundingBox)
        overlay.transformationMatrix.mapRect(rect)
        canvas.drawRect(rect, boxPaint)
    }
}
