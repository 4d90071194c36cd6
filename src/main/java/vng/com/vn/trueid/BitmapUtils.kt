/*
 * Produces a bitmap of the requested size from a source bitmap by scaling it to cover the target
 * and cutting a window centred at a chosen fraction of the source width and height.
 */
package vng.com.vn.trueid

import android.graphics.Bitmap
import android.graphics.Matrix

object BitmapUtils {

    @JvmField
    val cropper = Cropper()

    class Cropper {
        fun cropCentered(
            src: Bitmap,
            width: Int,
            height: Int,
            horizontalCenterPercent: Float,
            verticalCenterPercent: Float
        ): Bitmap {
            require(
                !(horizontalCenterPercent < 0 || horizontalCenterPercent > 1 || verticalCenterPercent < 0 || verticalCenterPercent > 1)
            ) { "horizontalCenterPercent and verticalCenterPercent must be between 0.0f and 1.0f, inclusive." }
            val tw = src.width
            val th = src.height
            if (width == tw && height == th) return src

            val m = Matrix()

            val sx = width / tw.toFloat()
            val sy = height / th.toFloat()
            var ss = sx
            // The larger factor makes the result cover both sides: 1000×500 to 200×200 gives sx
            // 0.2 and sy 0.4, so ss is 0.4 and a 500×500 source window is scaled to 200×200.
            ss = Math.max(ss, sy)
            m.setScale(ss, ss)

            val retwidth = Math.round(width / ss)
            val retheight = Math.round(height / ss)

            val x = tw * horizontalCenterPercent
            val y = th * verticalCenterPercent

            // Half of the crop size is taken in whole pixels
            val left = x - retwidth / 2
            val top = y - retheight / 2

            // The window corner is clamped to stay inside the source; in the example above, a
            // centre of 0.5 gives left 500 − 250 = 250.
            val bi = Bitmap.createBitmap(
                src,
                Math.max(Math.min(left.toInt(), tw - retwidth), 0),
                Math.max(Math.min(top.toInt(), th - retheight), 0),
                retwidth,
                retheight,
                m,
                true
            )

            return bi
        }
    }
}
