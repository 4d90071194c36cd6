/*
 * Draws the selfie screen's mask with a see-through oval for the face and a dashed outline around
 * it. detectFrame is recomputed on every size change, and onDraw reads it.
 */
package vng.com.vn.trueid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import vng.com.vn.trueid.BaseFrameView;

/**
 * The active selfie's backdrop: the mask colour with a see-through oval in the upper middle, where
 * the face goes, outlined in the dash colour. detectFrame is that oval's bounds.
 */
public class SelfieDetectionView extends BaseFrameView {
    public RectF detectFrame = new RectF();

    public SelfieDetectionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The oval drawn with the CLEAR mode erases the mask inside this view's own hardware
        // layer, which makes the face area see-through.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dashPaint.setStyle(Paint.Style.STROKE);
        // 3 dp converted to pixels with the screen density.
        dashPaint.setStrokeWidth(3 * metrics.density);
    }

    public void setDashColor(int color) {
        dashColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrames();
    }

    @Override
    public void updateFrames() {
        float width = getWidth() * 0.7f;
        float height = width * 1.3f;
        float top = getHeight() * 0.15f;
        // For a 1080 x 1920 view the oval is 756 wide, 982.8 high, and starts at 288. It spans x
        // 162..918 and y 288..1270.8, centred horizontally but not vertically.
        detectFrame = new RectF((getWidth() - width) / 2, top, (getWidth() + width) / 2, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
        canvas.drawOval(detectFrame, transparentPaint);
        // The colour is applied at draw time, so setDashColor only needs to invalidate.
        dashPaint.setColor(dashColor);
        canvas.drawOval(detectFrame, dashPaint);
    }
}
