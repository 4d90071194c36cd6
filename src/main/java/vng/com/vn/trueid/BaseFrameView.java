package vng.com.vn.trueid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Base of the camera mask views: the mask and frame colours, the frame's centre and size, and the
 * rectangles a subclass computes from them in updateFrames (frame, the see-through window and the
 * detection area).
 */
public class BaseFrameView extends View {
    public DisplayMetrics metrics;
    public int maskColor;
    public int dashColor;
    public int cornerColor;
    public float centerX;
    public float centerY;
    public float frameWidth;
    public float frameHeight;
    public float transOff;
    public final Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF frame = new RectF();
    public RectF transparentFrame = new RectF();
    public RectF frameDetect = new RectF();
    public Bitmap conner;
    public float connerSize;
    /** 0: the card frame (front, back and MRZ screens). */
    public int maskType;

    public BaseFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        metrics = getResources().getDisplayMetrics();
    }

    public BaseFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        metrics = getResources().getDisplayMetrics();
    }

    public void updateFrames() {
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    public void setMaskType(int type) {
        maskType = type;
        updateFrames();
        invalidate();
    }

    public void setFrameMode(int mode) {
        setMaskType(mode);
    }
}
