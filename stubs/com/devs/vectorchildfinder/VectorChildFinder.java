/*
 * Stand-in for VectorChildFinder (com.devs.vectorchildfinder, not served by any registry): only the
 * members the TrueID SDK calls. It shows the vector drawable in the ImageView and finds a path by its
 * android:name; colouring that path tints the drawable (the SDK's vectors hold that one path).
 */
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class VectorChildFinder {
    private final Context context;
    private final int resId;
    private final Drawable drawable;

    public VectorChildFinder(Context context, int resId, ImageView imageView) {
        this.context = context;
        this.resId = resId;
        this.drawable = ContextCompat.getDrawable(context, resId).mutate();
        imageView.setImageDrawable(drawable);
    }

    /** The path named so in the vector's XML, or null when it has none. */
    public VFullPath findPathByName(String name) {
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int e = parser.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlResourceParser.START_TAG && "path".equals(parser.getName())
                        && name.equals(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name"))) {
                    return new VFullPath();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public class VFullPath {
        private int fillColor;
        private int strokeColor;

        public int getFillColor() { return fillColor; }

        public void setFillColor(int color) {
            fillColor = color;
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        public int getStrokeColor() { return strokeColor; }

        public void setStrokeColor(int color) {
            strokeColor = color;
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
