/*
 * Draws a mask colour over the whole view with a transparent window cut into it, either a rounded
 * rectangle with a dashed outline or an oval with a progress ring, plus a red box around the
 * detected face when debug is on. The window's size and position live in the view's fields
 * (frameWidth, frameHeight, centerX, centerY, transOff). Each of their setters calls the active
 * renderer's updateFrame, which checks the values against the screen and rebuilds frame and
 * transparentFrame, and onDraw hands the canvas to that same renderer. Setting maskType swaps the
 * renderer and runs its layout, whose field writes pass through updateFrame again. process maps a
 * progress value to a DetectStatus unless stopTask is set, percent drives the oval's ring, and the
 * face fields feed detectFrame.
 */
package vng.com.vn.trueid.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import vng.com.vn.trueid.DetectStatus
import vng.com.vn.trueid.MaskShape
import vng.com.vn.trueid.R
import vng.com.vn.trueid.ThemeColors
import vng.com.vn.trueid.errorColor
import vng.com.vn.trueid.primaryColor
import vng.com.vn.trueid.utils.Helpers

class SelfiePassiveMaskView : View {

    /**
     * Property initializers run before this body, so maskRenderer already holds a
     * RoundRectRenderer when initAttributes starts; with null attrs that renderer is kept, because
     * maskType's setter never runs.
     */
    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Must exist before any geometry setter runs, since those setters call its updateFrame.
     */
    private var maskRenderer: MaskRenderer = RoundRectRenderer()

    /**
     * The renderer is replaced before layout() because layout writes frameWidth, centerX and the
     * rest through their setters, and those setters call updateFrame on maskRenderer, which must
     * already be the new shape's renderer. The initial Oval value does not run this setter.
     */
    var maskType: MaskShape = MaskShape.Oval
        set(value) {
            field = value
            maskRenderer = when (value) {
                MaskShape.Rectangle -> RoundRectRenderer()
                MaskShape.Oval -> OvalRenderer()
            }
            maskRenderer.layout()
            invalidate()
        }

    /**
     * initAttributes gives transparentPaint a CLEAR transfer mode, so shapes drawn with it erase
     * the mask colour instead of painting over it.
     */
    var transparentPaint: Paint = Paint()
    var dashPaint: Paint = Paint()
    var linePaint: Paint = Paint()
    var lineErrorPaint: Paint = Paint()
    /**
     * frame is the outer shape, and transparentFrame is frame shrunk by transOff on every side.
     * Each rebuild assigns new RectF objects to both.
     */
    var frame: RectF = RectF()
    var transparentFrame: RectF = RectF()
    var status: DetectStatus = DetectStatus.Detecting
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Both constructors assign it through initAttributes before any renderer reads it.
     */
    lateinit var metrics: DisplayMetrics
    private var attrFlags = 0
    private var attrCount = 0
    // The detected face's box in this view, set by the face detector (FaceVisionProcessorBase).
    var faceLeft = 0f
    var faceRight = 0f
    var faceTop = 0f
    var faceBottom = 0f
    // How the analysed image maps onto this view, set up with the first detection.
    var scaleFactorX = 0f
    var scaleFactorY = 0f
    var offsetX = 0
    var realWidth = 0
    var realHeight = 0

    var cameraMargin: Int = 0

    /**
     * updateFrame may write frameWidth, frameHeight, centerX or centerY back through these
     * setters, which starts a nested updateFrame. The nesting stops once the written value passes
     * the range checks.
     */
    var frameRadius: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }
    /**
     * The gap in pixels between frame and transparentFrame. initAttributes defaults it to 40 *
     * density.
     */
    var transOff: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }
    var frameWidth: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }
    var frameHeight: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }
    /**
     * maskColor is read on each draw, so its setter only invalidates. dashColor and strokeWidth,
     * by contrast, are pushed straight into dashPaint.
     */
    var maskColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var dashColor: Int = 0
        set(value) {
            field = value
            dashPaint.color = value
            invalidate()
        }
    var strokeWidth: Float = 0f
        set(value) {
            field = value
            dashPaint.strokeWidth = value
            invalidate()
        }
    var centerX: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }
    var centerY: Float = 0f
        set(value) {
            field = value
            maskRenderer.updateFrame()
            invalidate()
        }

    private fun initAttributes(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) {
        metrics = resources.displayMetrics
        if (attrs != null) {
            metrics = resources.displayMetrics
            // The maskType attribute is used as an index into MaskShape.values(), so an integer
            // outside the enum's range throws. Each dimension read below goes through its setter
            // and so reaches updateFrame. frameWidth and frameHeight default to 0, which
            // updateFrame treats as unset and replaces with the renderer's default size.
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.CameraMaskView, defStyleAttr, defStyleRes
            )
            // Mask type
            MaskShape.values()[a.getInt(
                R.styleable.CameraMaskView_maskType, 0
            )].also { maskType = it }
            // Drawing is enabled so that onDraw is called. The hardware layer gives the CLEAR
            // paint an offscreen buffer to act on, so the cut-out becomes transparent pixels in
            // that layer.
            setWillNotDraw(false)
            this.setLayerType(LAYER_TYPE_HARDWARE, null)


            metrics = resources.displayMetrics
            maskColor = a.getInt(
                R.styleable.CameraMaskView_maskColor, ContextCompat.getColor(context, R.color.maskColor)
            )
            transparentPaint = Paint()
            transparentPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            dashPaint.style = Paint.Style.STROKE
            dashPaint.color = a.getInt(
                R.styleable.CameraMaskView_dashColor, ContextCompat.getColor(context, R.color.cardBgColor)
            )
            dashPaint.strokeWidth = a.getDimension(
                R.styleable.CameraMaskView_strokeWidth, 1 * metrics.density
            )
            // Dashes of 20 units drawn and 20 skipped, with phase 0.
            dashPaint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)

            linePaint = Paint()
            linePaint.style = Paint.Style.STROKE
            linePaint.color = ThemeColors.primaryColor
            // These paints are used by OvalRenderer: linePaint for the progress ring and
            // lineErrorPaint for the full ring drawn when percent is negative. Both are 10 *
            // density wide.
            linePaint.strokeWidth = 10 * metrics.density

            lineErrorPaint = Paint()
            lineErrorPaint.style = Paint.Style.STROKE
            lineErrorPaint.color = ThemeColors.errorColor
            lineErrorPaint.strokeWidth = 10 * metrics.density

            frameWidth = a.getDimension(R.styleable.CameraMaskView_frameWidth, 0f)
            frameHeight = a.getDimension(R.styleable.CameraMaskView_frameHeight, 0f)
            frameRadius =
                a.getDimension(R.styleable.CameraMaskView_frameRadius, 4 * metrics.density)
            transOff = a.getDimension(R.styleable.CameraMaskView_transOff, 40 * metrics.density)

        }
        // Runs whether or not attrs was null, so the rectangles are always built from the current
        // renderer's checks.
        maskRenderer.updateFrame()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        maskRenderer.draw(canvas)
    }

    /**
     * Inner class, so each renderer reads and writes the view's geometry fields directly. layout
     * picks a shape's starting size and position, updateFrame re-checks the current values and
     * rebuilds the rects, and draw paints them.
     */
    private abstract inner class MaskRenderer {
        abstract fun layout()
        abstract fun draw(canvas: Canvas)
        abstract fun updateFrame()
    }

    private inner class RoundRectRenderer : MaskRenderer() {
        internal val maxWidth = 400.0f
        internal val padding = 20.0f
        /**
         * Example with density 3 and widthPixels 1080: 1080 is not above 400 * 3 = 1200, so width
         * = 1080 − 120 = 960, height = 960 / 340 * 240 ≈ 677.6, and the frame is centred on the
         * screen. On a 1440-wide screen the width is capped at 1200 − 120 = 1080.
         */
        override fun layout() {
            val width = if (metrics.widthPixels > maxWidth * metrics.density) {
                maxWidth * metrics.density - padding * 2.0f * metrics.density
            } else {
                metrics.widthPixels.toFloat() - padding * 2.0f * metrics.density
            }
            frameWidth = width
            frameHeight = width / 340 * 240
            centerX = metrics.widthPixels * 0.5f
            centerY = metrics.heightPixels * 0.5f
            frame = RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2
            )
            transparentFrame = RectF(
                frame.left + transOff,
                frame.top + transOff,
                frame.right - transOff,
                frame.bottom - transOff
            )
        }

        /**
         * Order matters here. The fill goes down first, then the rounded transparentFrame is
         * cleared, then the dashed outline is drawn on the larger frame. This leaves a
         * mask-coloured band transOff wide with a dashed outer edge.
         */
        override fun draw(canvas: Canvas) {
            canvas.drawColor(maskColor)
            canvas.drawRoundRect(transparentFrame, frameRadius, frameRadius, transparentPaint)
            canvas.drawRoundRect(frame, frameRadius, frameRadius, dashPaint)
        }

        /**
         * Values set by the caller are kept only if they fit. A width above the screen width, or
         * zero or less, is replaced by the same default that layout uses, and likewise for the
         * height.
         */
        override fun updateFrame() {
            val width = if (metrics.widthPixels > maxWidth * metrics.density) {
                maxWidth * metrics.density - padding * 2.0f * metrics.density
            } else {
                metrics.widthPixels.toFloat() - padding * 2.0f * metrics.density
            }
            val height = width / 340f * 240f
            if (frameWidth > metrics.widthPixels || frameWidth <= 0) {
                frameWidth = width
            }
            if (frameHeight > metrics.heightPixels || frameHeight <= 0) {
                frameHeight = height
            }
            // Re-centres when the frame would cross either screen edge. For example, width 960 on
            // a 1080 screen with centerX 400 gives 1080 − 400 = 680 ≥ 480, but 400 − 480 < 0, so
            // centerX becomes 540.
            if (metrics.widthPixels - this@SelfiePassiveMaskView.centerX < frameWidth / 2 || this@SelfiePassiveMaskView.centerX - frameWidth / 2 < 0) {
                this@SelfiePassiveMaskView.centerX = metrics.widthPixels * 0.5f
            }
            if (metrics.heightPixels - this@SelfiePassiveMaskView.centerY < frameHeight / 2 || this@SelfiePassiveMaskView.centerY - frameHeight / 2 < 0) {
                this@SelfiePassiveMaskView.centerY = metrics.heightPixels * 0.5f
            }
            frame = RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2
            )
            transparentFrame = RectF(
                frame.left + transOff,
                frame.top + transOff,
                frame.right - transOff,
                frame.bottom - transOff
            )
        }
    }

    private inner class OvalRenderer : MaskRenderer() {

        val inset = Helpers.dpToPx(40)
        val maxWidth = Helpers.dpToPx(400)
        /**
         * The window cleared here is frame itself; transparentFrame is not drawn by this renderer.
         */
        override fun draw(canvas: Canvas) {
            canvas.drawColor(maskColor)
            canvas.drawOval(frame, transparentPaint)
            // The ring starts at twelve o'clock (−90°) and sweeps clockwise by (1 − percent) *
            // 360, so it shrinks as percent grows: 0.25 gives 270° and 0.9 gives 36°. A percent of
            // 1 or more draws the full ring, a negative percent draws the full ring in the error
            // colour, and 0 draws nothing.
            if (percent != 0f) {
                if (percent > 0) {

                    var per = 360f
                    if (percent < 1) {
                        per = (1 - percent) * 360f

                    }
                    Helpers.logDebug("process * 360 " + per)
                    canvas.drawArc(frame, -90f, per, false, linePaint)
                } else {
                    canvas.drawArc(frame, -90f, 360f, false, lineErrorPaint)
                }
            }

            // Status and density are read here but not used for drawing
            status
            val horizontalDensity = metrics.density
            val verticalDensity = metrics.density
            val paint = Paint().apply {
                style = Paint.Style.STROKE
                strokeWidth = 2 * metrics.density
            }

            // Outlines detectFrame with a 2-pixel red stroke, so the face box can be checked
            // against the oval.
            if (Helpers.isDebug) {
                val r = detectFrame
                val paint = Paint().apply {
                    style = Paint.Style.STROKE
                    color = Color.RED
                    strokeWidth = 2f
                }
                canvas.drawRect(r.left, r.top, r.right, r.bottom, paint)
            }
        }


        private var arcX = 0

        // Keeps the arc end X within the frame; the oval's height at that X is computed but not used
        fun updateArc(endX: Int) {
            val ovalHeight = (frame.height()).toDouble()
            val ovalWidth = (frame.width()).toDouble()
            val centerX = frame.centerX().toDouble()
            val centerY = frame.centerY().toDouble()
            // The bounds assume a horizontally centred frame whose left edge is (widthPixels −
            // width) / 2. An endX outside them is replaced by the point 90% across the frame. With
            // width 756 on a 1080 screen the bounds are 162..918, so the 85% point passed in (804)
            // is kept.
            arcX = endX
            if ((metrics.widthPixels - frame.width()) / 2 > endX) {
                arcX = (frame.width() * 0.9 + frame.left).toInt()
            }
            if ((metrics.widthPixels - frame.width()) / 2 + frame.width() < endX) {
                arcX = (frame.width() * 0.9 + frame.left).toInt()
            }

            val y2 = Math.sqrt(
                (1.0 - (arcX - centerX) * (arcX - centerX) / ((ovalWidth / 2.0) * (ovalWidth / 2.0))) *
                    (ovalHeight / 2.0) * (ovalHeight / 2.0)
            )
        }

        /**
         * Defaults for an unusable size: width becomes 0.7 of the screen width and height becomes
         * 1.4 times the width. For example, on a 1080×2000 screen with both values 0, width
         * becomes 756 and height becomes min(1058.4, 2000) = 1058.4.
         */
        override fun updateFrame() {
            if (frameWidth > metrics.widthPixels || frameWidth <= 0) {
                this@SelfiePassiveMaskView.frameWidth = (metrics.widthPixels * 0.7).toFloat()
            }
            if (frameHeight > metrics.heightPixels || frameHeight <= 0) {
                // Uses frameWidth after any reset above, so the 1.4 ratio follows the new width,
                // kept within the screen's height so that the nested call does not reassign it.
                this@SelfiePassiveMaskView.frameHeight = minOf((frameWidth * 1.4).toFloat(), metrics.heightPixels.toFloat())
            }
            if (metrics.widthPixels - this@SelfiePassiveMaskView.centerX < frameWidth / 2 || this@SelfiePassiveMaskView.centerX - frameWidth / 2 < 0) {
                this@SelfiePassiveMaskView.centerX = metrics.widthPixels * 0.5f
            }
            if (metrics.heightPixels - this@SelfiePassiveMaskView.centerY < frameHeight / 2 || this@SelfiePassiveMaskView.centerY - frameHeight / 2 < 0) {
                this@SelfiePassiveMaskView.centerY = metrics.heightPixels * 0.5f
            }

            frame = RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2
            )
            transparentFrame = RectF(
                frame.left + transOff,
                frame.top + transOff,
                frame.right - transOff,
                frame.bottom - transOff
            )
            // Recomputed from the new frame, so arcX follows every change of size or position.
            updateArc((frame.width() * 0.85 + frame.left).toInt())
        }

        /**
         * Places the oval at 40% of the screen height, above the middle. With inset 120, maxWidth
         * 1200 and widthPixels 1080, width = min(960, 1200) = 960 and height = 960 * 1.4 − 120 =
         * 1224. The centerY write still passes through updateFrame, so on a 1400-high screen 560 −
         * 612 < 0 resets centerY to 700.
         */
        override fun layout() {
            val width = minOf((metrics.widthPixels - inset), maxWidth).toFloat()
            frameWidth = width
            frameHeight = width * 1.4f - inset
            centerX = metrics.widthPixels * 0.5f
            centerY = (metrics.heightPixels * 0.4).toFloat()
            frame = RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2
            )
            transparentFrame = RectF(
                frame.left + transOff,
                frame.top + transOff,
                frame.right - transOff,
                frame.bottom - transOff
            )
            updateArc((frame.width() * 0.85 + frame.left).toInt())
        }
    }

    /**
     * Returns the live frame object. Because rebuilds assign a new RectF, a result held by a
     * caller keeps the older geometry.
     */
    val ovalRect: RectF
        get() = frame
    val transparentOvalRect: RectF
        get() = transparentFrame
    internal val detectFrame: RectF
        get() {
            // Trims 6% of the face width from each side and keeps the vertical bounds. For
            // example, faceLeft 100 and faceRight 600 give 130..570.
            val detectLeft = (faceLeft + (faceRight - faceLeft) * 0.06).toFloat()
            val detectRight = (faceRight - (faceRight - faceLeft) * 0.06).toFloat()
            val detectTop = faceTop
            val detectBottom = faceBottom
            val s = "setUpScale"
            Log.d(
                s,
                "detectLeft $detectLeft detectTop $detectTop detectRight $detectRight detectBottom $detectBottom"
            )

            return RectF(detectLeft, detectTop, detectRight, detectBottom)
        }
    var stopTask = false
    var process: Float = 0f // clamped to 0..1; 1 means success, 0 means fail
        set(value) {
            field = when {
                value < 0.0f -> 0.0f
                value > 1.0f -> 1.0f
                else -> value
            }
            // The status check uses the raw value, not the clamped one. So 1.5 stores 1 and gives
            // Success, while −0.2 stores 0 but gives Detecting, since the raw value is not 0.
            // While stopTask is true the value is still stored, but status stays as it was.
            if (!stopTask) {
                status = if (value >= 1.0f) {
                    DetectStatus.Success
                } else if (value == 0.0f) {
                    DetectStatus.Fail
                } else {
                    DetectStatus.Detecting
                }
            }
        }

    /**
     * Not clamped. OvalRenderer reads its sign and size to pick the ring's colour and sweep.
     */
    var percent: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var extraX = 0f
    private var extraY = 0f
    private var extraCount = 0
}
