/*
 * Draws a dimmed overlay with a rounded, see-through card-shaped hole, framed by an outline, for
 * lining up an ID card in front of a camera preview. initAttributes reads the styled attributes
 * and TrueID.configUI to set the frame centre and size, then calls updateFrames, which derives
 * frame, transparentFrame and frameDetect from those values. draw paints the mask, an optional
 * highlight ring, the cleared hole, the outline, an optional upload tint and a dashed corner box,
 * in that order. cropToFrame maps the hole back onto a captured bitmap. Setting uploading or state
 * triggers a redraw.
 */
package vng.com.vn.trueid.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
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

import vng.com.vn.trueid.BaseFrameView
import vng.com.vn.trueid.R
import vng.com.vn.trueid.TrueID
import vng.com.vn.trueid.utils.Helpers

class CardMaskView : BaseFrameView {

    /**
     * When true, draw covers the hole with white at alpha 128.
     */
    var uploading: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * When true, draw fills a rounded rect 10px larger than frame on each side in the primary
     * color. The hole is cleared afterwards, so only a ring around the frame stays visible.
     */
    var state = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Corner radius used by every rounded rect that draw paints.
     */
    internal var roundRadius: Float = 0.toFloat()

    /**
     * Used as the right edge of frameDetect.
     */
    private var screenWidth: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs, defStyleAttr, defStyleRes)
    }



    /**
     * setWillNotDraw(false) makes sure draw runs for this view. The hardware layer lets the CLEAR
     * paint punch a transparent hole through the mask and reveal the content behind it.
     */
    fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)


        // A view built without attrs returns here, so metrics, the paints and the frames keep
        // their defaults and updateFrames is not called.
        if (attrs == null) return

        metrics = resources.displayMetrics

        val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CardMaskView,
                defStyleAttr, defStyleRes)

        maskColor = a.getInt(R.styleable.CardMaskView_maskColor, ContextCompat.getColor(context, R.color.maskColor))
        dashColor = a.getInt(R.styleable.CardMaskView_dashColor, ContextCompat.getColor(context, R.color.colorPrimary))

        roundRadius = a.getDimension(R.styleable.CardMaskView_radius, 0f) * metrics.density



        centerX = a.getDimension(R.styleable.CardMaskView_centerX, metrics.widthPixels.toFloat() / 2)
        screenWidth = metrics.widthPixels
        // The default is 40% of the screen height, for example 2000 / 100 * 40 = 800. The factor
        // of 40 is also applied to a centerY set in attrs.
        centerY = a.getDimension(R.styleable.CardMaskView_centerY, metrics.heightPixels.toFloat() / 100) * 40

        transparentPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        dashPaint.style = Paint.Style.STROKE
        dashPaint.color = dashColor
        dashPaint.strokeWidth = a.getDimension(R.styleable.CardMaskView_strokeWidth, 5 * metrics.density)
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(0f, 0f), 0f)

        // defaultSpacing from configUI is read in dp, defaults to 18 and is converted to pixels.
        var margin = 18
        if ( TrueID.configUI.has("defaultSpacing") ) {
            margin = TrueID.configUI.getInt("defaultSpacing")
        }
        margin = Helpers.dpToPx(margin )
        val pixelWidth: Float
        val dimension = 2
        // On a tablet the frame spans two thirds of the width, using integer division first, minus
        // both margins. On a phone it spans the full width minus both margins. For example, 1080px
        // wide with a 54px margin gives 1080 - 108 = 972.
        if (TrueID.isTablet) {
            pixelWidth = metrics.widthPixels / 3 * dimension - (margin * 2).toFloat()
        } else {
            pixelWidth = metrics.widthPixels.toFloat() - (margin * 2).toFloat()
        }
        // Keeps a 3:2 aspect ratio, so 972 wide gives 972 / 1200 * 800 = 648 high.
        val pixelHeight = pixelWidth / 1200 * 800
        frameWidth = a.getDimension(R.styleable.CardMaskView_frameWidth, pixelWidth)
        frameHeight = a.getDimension(R.styleable.CardMaskView_frameHeight, pixelHeight)
        transOff = a.getDimension(R.styleable.CardMaskView_transOff, 0 * metrics.density)

        // The default -0x1 is opaque white. White gets a DST_IN filter; any other color tints the
        // corner paint through SRC_IN.
        cornerColor = a.getColor(R.styleable.CardMaskView_cornerColor, -0x1)
        val defaultCornerColor = PorterDuffColorFilter(cornerColor, PorterDuff.Mode.DST_IN)
        val cornerColorFilter = if (cornerColor != Color.WHITE) PorterDuffColorFilter(cornerColor, PorterDuff.Mode.SRC_IN) else defaultCornerColor
        cornerPaint.colorFilter = cornerColorFilter

        // Must run after centerX, centerY, frameWidth, frameHeight and transOff are set, because
        // the frames are built from them.
        updateFrames()

        // A non-null bitmap here turns on the dashed corner box in draw.
        conner = loadDrawableBitmap(context, R.drawable.front_id_frame)

        connerSize = 14 * metrics.density
    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawColor(maskColor)


        if (state) {
            val paint = Paint()
            val defaultColor = if (Helpers.hasActivity()) Helpers.getActivity().getString(R.color.true_primary_color) else "#1780DE"
            // a configured primary color is only used when it looks like #RRGGBB or #AARRGGBB
            var primaryColor: String? = null
            var isValidColor = false
            if (TrueID.configUI.has("primaryColor")) {
                val color = TrueID.configUI.getString("primaryColor")
                // A configured primary color is used only if it starts with '#' and is 7 or 9
                // characters long. Otherwise the resource color, or #1780DE when there is no
                // activity, is used.
                if (color.startsWith("#") && (color.length == 7 || color.length == 9)) {
                    isValidColor = true
                }
            }
            if (isValidColor) {
                primaryColor = TrueID.configUI.getString("primaryColor")
            }
            paint.color = Color.parseColor(primaryColor ?: defaultColor)
            canvas.drawRoundRect(RectF(frame.left - 10f, frame.top - 10f, frame.right + 10f, frame.bottom + 10f), roundRadius, roundRadius, paint)
        }


        // CLEAR wipes the mask and any highlight inside transparentFrame, which is frame inset by
        // transOff.
        canvas.drawRoundRect(transparentFrame, roundRadius, roundRadius, transparentPaint)
        canvas.drawRoundRect(frame, roundRadius, roundRadius, dashPaint)
        if (Helpers.isDebug) {
            canvas.drawRoundRect(frameDetect, roundRadius, roundRadius, dashPaint)
        }

        if (uploading) {
            val maskPaint = Paint()
            maskPaint.color = Color.WHITE
            maskPaint.alpha = 128
            canvas.drawRoundRect(transparentFrame, roundRadius, roundRadius, maskPaint)
        }

        if (conner != null) {
            // The box is a quarter of the frame width and 4/3 as tall, set 20dp in from the
            // frame's bottom-left corner. For example, a frameWidth of 972 gives a 243 x 324 box.
            val csize = frameWidth / 4
            val connerRect = RectF(
                    frame.left + Helpers.dpToPx(20),
                    frame.bottom - Helpers.dpToPx(20) - (csize * 4 / 3),
                    frame.left + Helpers.dpToPx(20) + csize,
                    frame.bottom - Helpers.dpToPx(20))
            val maskPaint = Paint()
            maskPaint.style = Paint.Style.STROKE
            maskPaint.color = Color.WHITE
            maskPaint.strokeWidth = dashPaint.strokeWidth


            maskPaint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
            canvas.drawRoundRect(connerRect, roundRadius, roundRadius,  maskPaint)
        }

    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. The !! throws if the
     * resource resolves to no drawable. Below API 21 the drawable is wrapped and mutated first.
     */
    fun loadDrawableBitmap(context: Context, drawableId: Int): Bitmap {
        var drawable = ContextCompat.getDrawable(context, drawableId)!!

        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate()
        }

        val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Crops the part of [image] that lies under the transparent frame.
     */
    fun cropToFrame(image: Bitmap): Bitmap {
        // The view must already be laid out. View coordinates are scaled onto the image separately
        // per axis; for example, a 2160px-wide image over a 1080px view gives a ratio of 2, so a
        // hole whose left edge is at 54 starts at x = 108.
        val widthRatio = image.width.toFloat() / this.width
        val heightRatio = image.height.toFloat() / this.height

        return Bitmap.createBitmap(
                image,
                (transparentFrame.left * widthRatio).toInt(),
                (transparentFrame.top * heightRatio).toInt(),
                (transparentFrame.width() * widthRatio).toInt(),
                (transparentFrame.height() * heightRatio).toInt())
    }

    /**
     * frame is centred on (centerX, centerY). transparentFrame is frame inset by transOff on every
     * side. frameDetect spans the full screen width and reaches frame.left beyond frame's top and
     * bottom; for example, a left of 54 and a top of 476 put frameDetect's top at 422.
     */
    override fun updateFrames() {
        frame = RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2)

        transparentFrame = RectF(
                frame.left + transOff,
                frame.top + transOff,
                frame.right - transOff,
                frame.bottom - transOff)

        frameDetect = RectF(
                0f,
                frame.top - frame.left,
                screenWidth.toFloat(),
                frame.bottom + frame.left)
    }

    /**
     * A res of 0 or less removes the corner box and sets connerSize to 0.
     */
    fun setCornerResource(res: Int) {
        conner = if (res > 0) loadDrawableBitmap(context, res) else null
        connerSize = if (res > 0) 14 * metrics.density else 0f
        invalidate()
    }
}
