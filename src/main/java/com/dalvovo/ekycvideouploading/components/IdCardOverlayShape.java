package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

/**
 * Darkens the camera preview around the frame the document is to be held in: 16 dp from each side,
 * Constants.TOOLBAR_HEIGHT plus the height-scaled Constants.ID_CARD_FRAME_TOP from the top, with the
 * ratio of an ID card or a passport. The crop functions in Utils cut the same frame from the picture.
 */
public class IdCardOverlayShape extends View {
    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF frame = new RectF();
    private boolean passport;

    public IdCardOverlayShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(160, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(Utils.convertDpToPixel(2, context));
    }

    public void setType(String idCardType) {
        passport = IdCardType.PASSPORT.toString().equalsIgnoreCase(idCardType);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        float margin = Utils.convertDpToPixel(16, context);
        float top = Utils.convertDpToPixel((float) (Constants.TOOLBAR_HEIGHT + Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, context)), context);
        float width = getWidth() - 2 * margin;
        double ratio = passport ? Constants.PASSPORT_BASE_HEIGHT / Constants.PASSPORT_BASE_WIDTH
                : Constants.ID_CARD_BASE_HEIGHT / Constants.ID_CARD_BASE_WIDTH;
        frame.set(margin, top, margin + width, top + (float) (width * ratio));
        float corner = Utils.convertDpToPixel(12, context);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(frame, corner, corner, Path.Direction.CW);
        canvas.drawPath(path, shade);
        canvas.drawRoundRect(frame, corner, corner, border);
    }
}
