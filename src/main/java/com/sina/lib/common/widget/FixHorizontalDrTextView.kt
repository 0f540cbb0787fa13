/*
 * A TextView that scales its start and end compound drawables to a fixed height, taken from the
 * drawableHeight attribute or else from one line of text, keeping each drawable's aspect ratio.
 * Every call to setCompoundDrawablesRelative resizes the drawables and clears two flags. When the
 * vertical gravity is TOP, the next onDraw then shifts each side drawable exactly once by half of
 * the spare content height.
 */
package com.sina.lib.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.sina.lib.common.R
import kotlin.math.roundToInt

/**
 * 水平方向的drawable大小设置
 */
open class FixHorizontalDrTextView : AppCompatTextView {
    /**
     * Bounds offsets accumulate, so these flags keep onDraw from shifting the same drawables on
     * every frame.
     */
    private var leftDrawn = false
    private var rightDrawn = false

    private var drawableHeight: Int = -1

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FixHorizontalDrTextView)
        // Stays -1 when the attribute is absent, which means the font's line height is used
        // instead.
        drawableHeight = ta.getDimensionPixelSize(R.styleable.FixHorizontalDrTextView_drawableHeight, -1)
        ta.recycle()

        // Passing the current drawables back through the override sizes any drawables set in XML,
        // now that drawableHeight is known.
        reapplyDrawables()
    }

    private fun reapplyDrawables() {
        setCompoundDrawablesRelative(
            compoundDrawablesRelative[0], compoundDrawablesRelative[1],
            compoundDrawablesRelative[2], compoundDrawablesRelative[3]
        )
    }

    // Resize and recenter drawable
    private fun sizeDrawable(drawable: Drawable?, height: Int, heightAdjustment: Int) {
        if (drawable == null) return

        // Compute proportional width
        val width = (drawable.intrinsicWidth * (height.toFloat() / drawable.intrinsicHeight)).roundToInt()

        // Resize drawable
        drawable.setBounds(0, 0, width, height)

        // Bottom-align text with TextView, or center vertically
        if (!isVerticallyCentered) {
            drawable.bounds.offset(0, heightAdjustment)
        }
    }

    private val isVerticallyCentered: Boolean
        get() = gravity and Gravity.VERTICAL_GRAVITY_MASK != Gravity.TOP

    override fun onDraw(canvas: Canvas) {
        if (!isVerticallyCentered && !leftDrawn) {
            offsetDrawableCentered(compoundDrawablesRelative[0])
            leftDrawn = true
        }
        if (!isVerticallyCentered && !rightDrawn) {
            offsetDrawableCentered(compoundDrawablesRelative[2])
            rightDrawn = true
        }
        super.onDraw(canvas)
    }

    override fun setCompoundDrawablesRelative(start: Drawable?, top: Drawable?
                                              , end: Drawable?, bottom: Drawable?) {
        val metrics = paint.fontMetricsInt

        // One line of text height
        val fontHeight = metrics.ascent.unaryMinus() + 2
        val height = if (drawableHeight != -1)
            drawableHeight
        else
            fontHeight

        // Vertical offset for start and end drawables
        val heightAdjustment = if (isVerticallyCentered) 0 else metrics.descent

        // Resize drawables
        sizeDrawable(start, height, heightAdjustment)
        sizeDrawable(end, height, heightAdjustment)

        // Apply new drawables
        super.setCompoundDrawablesRelative(start, top, end, bottom)

        // Clear flags so drawables are offset again on next draw
        leftDrawn = false
        rightDrawn = false
    }

    // Move drawable to keep vertically centered
    private fun offsetDrawableCentered(drawable: Drawable?) {
        if (drawable == null) return

        // Available content height
        val verticalOffset = bottom - top - compoundPaddingBottom - compoundPaddingTop

        // Compute offset to get drawable's top vertically centered
        val offset = scrollY + (verticalOffset - drawable.bounds.height()) / 2

        // Move drawable, opposing row offset
        drawable.bounds.offset(0, -offset)
    }
}
