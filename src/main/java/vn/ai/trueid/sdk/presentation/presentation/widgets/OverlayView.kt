package vn.ai.trueid.sdk.presentation.presentation.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import vn.ai.trueid.sdk.R
import vn.ai.trueid.sdk.StatusCallback

/**
 * The mask over the camera preview: the background with an oval hole the face must fill. The oval
 * starts as rectZoomIn (face close) and scaleAnimator shrinks it to rectZoomOut (face farther),
 * then tells the listener the step is completed. progress is how far the oval has shrunk (0..1),
 * also drawn as an arc along the border while shown.
 */
class OverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val rectZoomIn = RectF()
    val rectZoomOut = RectF()

    var ovalTopMargin: Float = 0f
        set(value) {
            field = value
            updateRects()
        }

    var backgroundPaint: Paint? = null
    var borderPaint: Paint? = null
    var blurPaint: Paint? = null
    var clearPaint: Paint? = null

    var colorHex: String = hex(R.color.liveness_camerax_primary)
    var borderColor: String = hex(R.color.liveness_camerax_overlay_border)
    private var successColor: String = hex(R.color.liveness_camerax_overlay_border_green)

    // The progress arc
    var paint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.liveness_camerax_overlay_border_stroke)
        color = Color.parseColor(colorHex)
    }
    var overlayAlpha: Float = 0.82f
    val initialProgress: Float = 0f
    var progress: Float = initialProgress
    private var progressShown = false

    var isHidden = false
    var isAnimating = false

    // Text shown in the oval while visible, e.g. during the server check
    var text: String = ""
    var visible: Boolean = false
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.liveness_camerax_white)
        textAlign = Paint.Align.CENTER
        textSize = resources.getDimension(R.dimen.liveness_camerax_text_size_message)
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
    }

    private var listener: StatusCallback? = null

    val scaleAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        addListener(object : AnimatorListenerAdapter() {
            private var canceled = false

            override fun onAnimationStart(animation: Animator) {
                canceled = false
                isAnimating = true
                showProgress(true)
                listener?.onHideStatus()
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
                if (!canceled) listener?.onStepCompleted()
            }
        })
    }

    fun setOnCallbackOverlayListener(listener: StatusCallback) {
        this.listener = listener
    }

    /**
     * Colours from the UI settings: ovalColor for the border, successColor once a check passes,
     * primaryColor for the progress arc.
     */
    fun setConfigColor(config: Map<String, Any>) {
        (config["ovalColor"] as? String)?.let { borderColor = it }
        (config["successColor"] as? String)?.let { successColor = it }
        (config["primaryColor"] as? String)?.let { colorHex = it }
        paint?.color = Color.parseColor(colorHex)
        borderPaint?.color = Color.parseColor(borderColor)
    }

    fun setPassed(passed: Boolean) {
        borderPaint?.color = Color.parseColor(if (passed) successColor else borderColor)
        invalidate()
    }

    fun showProgress(show: Boolean) {
        progressShown = show
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRects()
    }

    // The oval is 70% of the width and 1.3 times as tall, ovalTopMargin (a share of the height)
    // from the top; the zoomed-out oval is 70% of it around the same centre.
    private fun updateRects() {
        val ovalWidth = width * 0.7f
        val top = height * ovalTopMargin
        rectZoomIn.set((width - ovalWidth) / 2, top, (width + ovalWidth) / 2, top + ovalWidth * 1.3f)
        val dx = rectZoomIn.width() * 0.15f
        val dy = rectZoomIn.height() * 0.15f
        rectZoomOut.set(rectZoomIn.left + dx, rectZoomIn.top + dy, rectZoomIn.right - dx, rectZoomIn.bottom - dy)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val oval = RectF(
            lerp(rectZoomIn.left, rectZoomOut.left),
            lerp(rectZoomIn.top, rectZoomOut.top),
            lerp(rectZoomIn.right, rectZoomOut.right),
            lerp(rectZoomIn.bottom, rectZoomOut.bottom)
        )
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        backgroundPaint?.let {
            it.alpha = (overlayAlpha * 255).toInt()
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), it)
        }
        if (!isHidden) blurPaint?.let { canvas.drawOval(oval, it) }
        clearPaint?.let { canvas.drawOval(oval, it) }
        canvas.restoreToCount(layer)
        if (!isHidden) {
            borderPaint?.let { canvas.drawOval(oval, it) }
            if (progressShown) paint?.let { canvas.drawArc(oval, -90f, 360f * progress, false, it) }
        }
        if (visible) canvas.drawText(text, oval.centerX(), oval.centerY(), textPaint)
    }

    private fun lerp(from: Float, to: Float) = from + (to - from) * progress

    private fun hex(colorRes: Int) = String.format("#%08X", ContextCompat.getColor(context, colorRes))
}
