/*
 * Tints a view's background drawable with one colour.
 */
package vn.ai.trueid.sdk;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

public final class ViewColorUtils {

    public static void setTint(@ColorInt int drawableColor, @NonNull View view) {
        Drawable background = view.getBackground();
        // SRC_ATOP paints the colour only over the drawable's opaque pixels, which keeps its
        // shape. The view must have a background, because a null from getBackground throws here.
        background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(drawableColor, BlendModeCompat.SRC_ATOP));

    }
}
