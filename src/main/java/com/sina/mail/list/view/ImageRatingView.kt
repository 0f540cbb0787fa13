/*
 * Shows a row of star images as a rating and, when touch is enabled, lets the user set it by
 * tapping or dragging. Attributes supply the star count, step, spacing, both bitmaps and an
 * optional star size. onMeasure then fixes starWidth and starHeight, which onDraw and updateRating
 * both use to map positions to stars. A rating set in code is rounded to the nearest step, while a
 * touched rating is pushed up to the next step. onDraw paints whole on-stars, trailing off-stars
 * and one star split between the two bitmaps at the fractional rating.
 */
package com.sina.mail.list.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.sina.mail.list.R

class ImageRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {


    companion object {
        private val DEFAULT_SPACING = 0
        private var defaultStarCount = 5
        private var defaultStep = 1f
        private var defaultRating = 5f
    }

    /**
     * 拿到选中和非选中图片的bitmap对象
     */
    private lateinit var starOnBitmap: Bitmap
    /**
     * Both bitmaps are read once in readAttributes and must share a size, or onMeasure throws.
     */
    private lateinit var starOffBitmap: Bitmap
    private var starCount = defaultStarCount
    /**
     * The rating's granularity: normalizeRating and snapRating round to multiples of it.
     */
    private var stepSize = 0f
    private var spacing = 0
    private var currentRating = defaultRating
    /**
     * Setting rating clamps and rounds the value to the nearest step before redrawing, e.g. 3.3
     * with step 0.5 becomes 3.5. It does not notify the listener.
     */
    var rating: Float
        get() = currentRating
        set(value) { currentRating = value; normalizeRating(); invalidate() }
    private var touchable = false

    private var totalWidth = 0
    private var totalHeight = 0
    /**
     * Zero means no size was given, so onMeasure falls back to the bitmap size. Both values are
     * recomputed on each measure pass.
     */
    private var starWidth = 0
    private var starHeight = 0

    private var ratingListener: OnRatingChangedListener? = null

    /**
     * Attributes are read first so that normalizeRating rounds the XML rating against the XML
     * starCount and stepSize.
     */
    init {
        readAttributes(context, attrs)
        normalizeRating()
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered once into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    private fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap: Bitmap
        if (drawable is BitmapDrawable ) {
            bitmap = drawable.bitmap
        } else {
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }

        return bitmap
    }

    /**从属性获取初始化信息*/
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImageRatingView)
        stepSize = a.getFloat(R.styleable.ImageRatingView_stepSize, defaultStep)
        starCount = a.getInt(R.styleable.ImageRatingView_starCount, defaultStarCount)
        val stardDrawable = resources.getDrawable(a.getResourceId(R.styleable.ImageRatingView_star_on,
                android.R.drawable.star_on))
        starOnBitmap = toBitmap(stardDrawable)
        val drawOff = resources.getDrawable(a.getResourceId(R.styleable.ImageRatingView_star_off, android.R.drawable.star_off))
        starOffBitmap = toBitmap(drawOff)
        spacing = a.getDimensionPixelSize(R.styleable.ImageRatingView_spacing,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SPACING.toFloat(), resources.displayMetrics).toInt())
        currentRating = a.getFloat(R.styleable.ImageRatingView_rating, defaultRating)
        touchable = a.getBoolean(R.styleable.ImageRatingView_touchable, false)

        // The 0 dp default resolves to 0 px, which onMeasure treats as "use the bitmap's own
        // size".
        starWidth = a.getDimensionPixelSize(R.styleable.ImageRatingView_starWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt())
        starHeight = a.getDimensionPixelSize(R.styleable.ImageRatingView_starHeight,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt())

        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without an exact width the row is sized from the stars, e.g. 5 stars of 40 px with 10 px
        // spacing give 5*40+4*10 = 240. With an exact width the stars share what is left after the
        // spacing, with the division rounding down.
        if (starOnBitmap.width == starOffBitmap.width && starOnBitmap.height == starOffBitmap.height) {
            /**设置测量的宽度*/
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
                if (starWidth == 0) {
                    starWidth = starOnBitmap.width
                }
                totalWidth = starCount * starWidth + spacing * (starCount - 1)
            } else {
                totalWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                starWidth = (totalWidth - spacing * (starCount - 1)) / starCount
            }

            /**设置测量的高度*/
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
                if (starHeight == 0) { starHeight = starOnBitmap.height }
                totalHeight = starHeight
            } else {
                totalHeight = View.MeasureSpec.getSize(heightMeasureSpec)
                // An exact height never enlarges a star beyond its bitmap height; any extra height
                // stays empty below the stars.
                starHeight = if (totalHeight > starOnBitmap.height) starOnBitmap.height else totalHeight
            }

            setMeasuredDimension(totalWidth, totalHeight)
        } else {
            /*选中图片和未选中图片的尺寸必须相同 否则会抛出异常*/
            throw IllegalArgumentException("选中图片和非选中图片尺寸必须相等 否则跑出异常")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Both loops skip the star at index rating.toInt(), which drawPartialStar fills. When the
        // rating is whole but below starCount, it fills that star with part 0, so the star is
        // entirely off.
        val src = Rect(0, 0, starOnBitmap.width, starOnBitmap.height)
        drawSelectedStars(canvas, src)
        drawUnselectedStars(canvas, src)
        /*不是满星的时候需要部分绘制*/
        if (rating != starCount.toFloat()) {
            drawPartialStar(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled lets the event pass to parents. Returning true after
        // ACTION_DOWN keeps the later move and up events coming to this view.
        if (!touchable) { return false }
        val x = event.x
        val y = event.y
        /**下面根据触摸事件判断逻辑*/
        if (event.action == MotionEvent.ACTION_DOWN) {
            updateRating(x)
        } else if (event.action == MotionEvent.ACTION_MOVE){
            // A move or lift outside the view's bounds is dropped without updating or notifying;
            // ACTION_DOWN has no bounds check.
            if (x < 0 || x > totalWidth || y < 0 || y > totalHeight) {
                return false
            }
            updateRating(x)
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (x < 0 || x > totalWidth || y < 0 || y > totalHeight) {
                return false
            }
            updateRating(x)
        }

        // The listener fires after every handled event, including actions other than down, move
        // and up, for which the rating is unchanged.
        if (ratingListener != null) {
            ratingListener!!.onRatingChanged(rating)
        }

        return true
    }

    /**根据用户交互更新评分*/
    private fun updateRating(xPos: Float) {
        // Example with 40 px stars and 10 px spacing (totalWidth 240): x = 75 gives positionOfStar
        // (75/250*5).toInt() = 1. Since 75 is left of star 1's right edge at 90, the raw rating is
        // 1 + (75-50)/40 = 1.625, which snapRating lifts to 2 with step 1. A touch in the gap
        // after a star counts that star as full.
        val positionOfStar = (xPos / (totalWidth + spacing) * starCount).toInt()
        currentRating = if (xPos >= positionOfStar * starWidth + spacing * positionOfStar + starWidth) {
            (positionOfStar + 1).toFloat()
        } else {
            positionOfStar.toFloat() + (xPos - positionOfStar * starWidth - spacing * positionOfStar) / starWidth
        }
        snapRating()
        invalidate()
    }

    /**绘制选中星星*/
    private fun drawSelectedStars(canvas: Canvas, src: Rect) {
        // Star i spans from i*(starWidth+spacing) to that plus starWidth, e.g. with 40 px stars
        // and 10 px spacing star 2 covers 100..140.
        for (i in 0 until rating.toInt()) {
            val left = i * (starWidth + spacing)
            val right = starWidth * (i + 1) + i * spacing
            val dest = Rect(left, 0, right, starHeight)
            canvas.drawBitmap(starOnBitmap, src, dest, null)
        }
    }

    /**绘制没有选中的星星*/
    private fun drawUnselectedStars(canvas: Canvas, src: Rect) {
        // Starts one past the star that drawPartialStar draws.
        for (i in (rating + 1).toInt() until starCount) {
            val left = i * (starWidth + spacing)
            val right = starWidth * (i + 1) + i * spacing
            val dest = Rect(left, 0, right, starHeight)
            canvas.drawBitmap(starOffBitmap, src, dest, null)
        }
    }

    /**绘制不满星的部分*/
    private fun drawPartialStar(canvas: Canvas) {
        // The fraction crops both bitmaps at the same point. For rating 2.5 with 40 px stars and
        // 10 px spacing, the left half of the on-bitmap goes to 100..120 and the right half of the
        // off-bitmap to 120..140.
        val whole = rating.toInt()
        val part = rating - whole

        /**画中间的星星选中部分*/
        val s1 = Rect(0, 0, (starOnBitmap.width * part).toInt(), starOnBitmap.height)
        val dest1 = Rect(whole * (starWidth + spacing), 0,
                (whole * spacing + (whole + part) * starWidth).toInt(), starHeight)
        canvas.drawBitmap(starOnBitmap, s1, dest1, null)

        /**画中间星星的非选中部分*/
        val s2 = Rect((part * starOnBitmap.width).toInt(), 0, starOnBitmap.width, starOnBitmap.height)
        val d2 = Rect((whole * spacing + (whole + part) * starWidth).toInt(), 0,
                (whole + 1) * starWidth + whole * spacing, starHeight)

        canvas.drawBitmap(starOffBitmap, s2, d2, null)
    }

    /*
     * set rating to closest allowable value
     */
    private fun normalizeRating() {
        // Clamping to 0..starCount comes first so that the rounding below works on an in-range
        // value.
        if (rating > starCount) {
            currentRating = starCount.toFloat()
        } else if (rating < 0) {
            currentRating = 0f
        }

        val stepHalf = stepSize / 2

        // Rounds to the nearest multiple of stepSize. An exact half step rounds down because the
        // test is strictly greater, e.g. 3.25 with step 0.5 becomes 3.0.
        currentRating = rating - rating % stepSize + if (rating % stepSize > stepHalf) stepSize else 0f
    }


    /*
     * snap rating to next higher allowable value
     */
    private fun snapRating() {
        // Unlike normalizeRating this always rounds up, e.g. 1.2 with step 1 becomes 2, so any
        // touch inside a star selects it. Values already on a step are kept.
        val mod = rating % stepSize
        if (mod == 0.0f)
            return
        currentRating = rating - rating % stepSize + stepSize
    }

    fun setTouchable(touchable: Boolean) {
        // Only gates onTouchEvent, so no redraw is needed.
        this.touchable = touchable
    }

    fun setOnRatingChangedListener(l: OnRatingChangedListener) {
        this.ratingListener = l
    }

    interface OnRatingChangedListener {
        fun onRatingChanged(rating: Float)
    }
}
