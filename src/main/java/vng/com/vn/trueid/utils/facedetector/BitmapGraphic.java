/*
 * Draws a whole bitmap on a GraphicOverlay each time the overlay draws, placing it with the
 * overlay's transformationMatrix.
 */
package vng.com.vn.trueid.utils.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Graphic that draws a bitmap on the overlay.
 */
public class BitmapGraphic extends GraphicOverlay.Graphic {
    public final Bitmap bitmap;

    public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix matrix = overlay.transformationMatrix;
        // Passing null as the Paint draws the bitmap with default paint settings.
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
