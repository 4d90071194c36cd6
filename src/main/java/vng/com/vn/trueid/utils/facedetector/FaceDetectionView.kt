/*
 * A custom View that sets up two 2px stroke paints, one green and one red, and offers two internal
 * methods that each return a RectF. Every constructor path ends in a constructor that calls
 * initPaints, so the lateinit paints are set before the view is used. onDraw only defers to the
 * base View.
 */
package vng.com.vn.trueid.utils.facedetector

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FaceDetectionView : View {

    private lateinit var greenPaint: Paint
    private lateinit var redPaint: Paint
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initPaints()
    }


    /**
     * Both lateinit paints are created here; touching either one before a constructor has called
     * this method throws UninitializedPropertyAccessException.
     */
    private fun initPaints() {
        greenPaint = Paint()
        greenPaint.style = Paint.Style.STROKE
        greenPaint.color = Color.GREEN
        greenPaint.strokeWidth = 2f
        redPaint = Paint()
        redPaint.style = Paint.Style.STROKE
        redPaint.color = Color.RED
        redPaint.strokeWidth = 2f
    }






    internal fun getDetectFrame(): RectF {
        return RectF(0f + 0*0.06f, 0*0.05f, 0 - 0*0.06f, 0*0.05f)
    }

    internal fun getOrginalFrame(): RectF {
        return RectF(0f, 0f, 0f, 0f)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
