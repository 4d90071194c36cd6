/*
 * Draws a scanning overlay: the whole view is filled with a mask color, a rounded rectangle is
 * cleared out of it, the same area is outlined with a stroke, and a corner bitmap is drawn at each
 * of the frame's four corners. initAttributes reads the style attributes, sets up the paints, and
 * calls updateFrames to turn the center and size into the frame and hole rectangles. It also
 * builds the corner bitmap once, recoloring it by swapping one fixed color for the theme's primary
 * color. draw then only reads these fields.
 */
package vn.ai.trueid.ekyc.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import vn.ai.trueid.ekyc.R
import vng.com.vn.trueid.BaseFrameView

class CardQRMaskView : BaseFrameView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Only the three- and four-argument constructors call initAttributes; the shorter ones
     * delegate here, so every constructor path configures the view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    internal var roundRadius: Float = 0f
    /**
     * Everything after the layer setup runs only when attrs is non-null, so a view built without
     * attributes keeps whatever values its fields start with and gets no corner bitmap. The
     * hardware layer gives the view its own offscreen surface, so the CLEAR paint erases the mask
     * within that surface.
     */
    fun initAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        this.setWillNotDraw(false)
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        if(attrs != null) {
            // Initialize instances
            metrics = resources.displayMetrics
            // Collect atts
            // Mask specs
            val array = context!!.obtainStyledAttributes(attrs, R.styleable.CardMaskView, defStyleAttr, defStyleRes)

            this.maskColor = array.getInt(R.styleable.CardMaskView_maskColor, ContextCompat.getColor(context, R.color.maskColor))
            this.dashColor = array.getInt(R.styleable.CardMaskView_dashColor, ContextCompat.getColor(context, R.color.colorPrimary))
            // getDimension already gives pixels.
            roundRadius = array.getDimension(R.styleable.CardMaskView_radius, 0f)
            // Defaults are half the screen size from display metrics, not the view's measured
            // size, so the hole is centered on screen only if the view spans the screen.
            this.centerX = array.getDimension(R.styleable.CardMaskView_centerX, metrics.widthPixels / 2f)
            this.centerY = array.getDimension(R.styleable.CardMaskView_centerY, metrics.heightPixels / 2f)

            this.transparentPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

            this.dashPaint.style = Paint.Style.STROKE
            this.dashPaint.color = this.dashColor
            this.dashPaint.strokeWidth = array.getDimension(R.styleable.CardMaskView_strokeWidth, 5f * metrics.density)
            this.dashPaint.pathEffect = DashPathEffect(floatArrayOf(0f, 0f), 0F)

            // Frame specs
            val defaultSpacing = ThemeColors.resolver.defaultSpacing.toFloat()
            // Five ninths of the screen width, used for both width and height: on a 1080 px wide
            // screen the default frame is 600 x 600 px.
            var defaultFrameSize = metrics.widthPixels * 1f / 9 * 5
            this.frameWidth = array.getDimension(R.styleable.CardMaskView_frameWidth, defaultFrameSize)
            this.frameHeight = array.getDimension(R.styleable.CardMaskView_frameHeight, defaultFrameSize)
            this.transOff = array.getDimension(R.styleable.CardMaskView_transOff, 0f * metrics.density)

            // With white, DST_IN against an opaque color leaves the corner bitmap unchanged. Any
            // other color uses SRC_IN, which paints the bitmap's shape in that color and keeps its
            // alpha.
            this.cornerColor = array.getColor(R.styleable.CardMaskView_cornerColor, Color.WHITE)
            var cf = PorterDuffColorFilter(this.cornerColor, PorterDuff.Mode.DST_IN)
            if(this.cornerColor != Color.WHITE) {
                cf = PorterDuffColorFilter(this.cornerColor, PorterDuff.Mode.SRC_IN)
            }
            this.cornerPaint.colorFilter = cf

            // Frame
            this.updateFrames()

            // Conner image
            var drawable = ContextCompat.getDrawable(context, R.drawable.true_id_conner)
            // On older platforms the drawable is wrapped and mutated, so changes to it stay off
            // the shared resource state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = DrawableCompat.wrap(drawable!!).mutate()
            }

            // Rasterizes the drawable at its intrinsic size so its pixels can be read and
            // rewritten below.
            val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            this.conner = bitmap
            // Set corner color
            val crColor = Color.parseColor("#FFAF01")
            val primaryColor = ThemeColors.resolver.primaryColor
            if (conner != null) {
                val source = conner!!
                val width = source.width
                val height = source.height
                val sourceInt = IntArray(width * height)
                source.getPixels(sourceInt, 0, width, 0, 0, width, height)
                for (i in sourceInt.indices) {
                    // The match is on the whole ARGB value, so only fully opaque pixels of exactly
                    // that color are replaced; blended edge pixels keep their original color.
                    if (sourceInt[i] == crColor) {
                        sourceInt[i] = primaryColor
                    }
                }
                // A new bitmap with the same size and config receives the recolored pixels and
                // replaces conner.
                this.conner = Bitmap.createBitmap(width, height, source.config).apply {
                    setPixels(sourceInt, 0, width, 0, 0, width, height)
                }
            }
            // Side length of each corner piece: at density 3 this is 180 px.
            connerSize = 60  * metrics.density
        }
    }

    /**
     * Order matters: the mask is drawn first and the hole is then cleared. The stroke and corners
     * come last, so they are not erased.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Mask
        canvas.drawColor(this.maskColor)
        val roundRect = this.transparentFrame
        canvas.drawRoundRect(roundRect, this.roundRadius, this.roundRadius, this.transparentPaint)

        val roundDash = this.frame
        canvas.drawRoundRect(roundDash, this.roundRadius, this.roundRadius, this.dashPaint)

        // Conner
        if (conner != null) {
            // left-top
            var tmpBitmap = conner!!
            // Each corner rect reaches connerSize/10 outside the frame and connerSize inside it.
            // With connerSize 180 and frame left/top 240/660, the rect is 222,642 to 420,840.
            var destRect = RectF(this.frame.left - this.connerSize / 10f, this.frame.top - this.connerSize / 10f, this.frame.left + this.connerSize, this.frame.top + this.connerSize)
            canvas.drawBitmap(tmpBitmap, null, destRect , this.cornerPaint)
            // right-top
            var rotateMatrix = Matrix().apply { setRotate(90f) }
            var rotateBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.width, tmpBitmap.height, rotateMatrix, true)
            destRect = RectF(this.frame.right - this.connerSize, this.frame.top - this.connerSize / 10f, this.frame.right + this.connerSize / 10f, this.frame.top + this.connerSize)
            canvas.drawBitmap(rotateBitmap, null, destRect , this.cornerPaint)
            // left-bottom
            rotateMatrix = Matrix().apply { setRotate(-90f) }
            rotateBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.width, tmpBitmap.height, rotateMatrix, true)
            destRect = RectF(this.frame.left - this.connerSize / 10f, this.frame.bottom - this.connerSize, this.frame.left + this.connerSize, this.frame.bottom + this.connerSize / 10f)
            canvas.drawBitmap(rotateBitmap, null, destRect, this.cornerPaint)
            // right-bottom
            rotateMatrix = Matrix().apply { setRotate(180f) }
            rotateBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.width, tmpBitmap.height, rotateMatrix, true)
            destRect = RectF(this.frame.right - this.connerSize, this.frame.bottom - this.connerSize, this.frame.right + this.connerSize / 10f, this.frame.bottom + this.connerSize / 10f)
            canvas.drawBitmap(rotateBitmap, null, destRect, this.cornerPaint)
        }
    }

    /**
     * Must run again after centerX, centerY, frameWidth, frameHeight or transOff change, since
     * draw only reads the stored rects. Example: center (540, 960) and size 600 give a frame of
     * 240,660 to 840,1260. A transOff of 10 shrinks the hole to 250,670 to 830,1250, leaving a 10
     * px band of mask inside the stroke.
     */
    override fun updateFrames() {
        this.frame = RectF(
            this.centerX - this.frameWidth / 2f,
            this.centerY - this.frameHeight / 2f,
            this.centerX + this.frameWidth / 2f,
            this.centerY + this.frameHeight / 2f
        )

        this.transparentFrame = RectF(
            this.frame.left + this.transOff,
            this.frame.top + this.transOff,
            this.frame.right - this.transOff,
            this.frame.bottom - this.transOff
        )
    }
}
