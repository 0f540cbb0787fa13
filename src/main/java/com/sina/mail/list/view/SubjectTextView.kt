/*
 * A text view that draws a speech-bubble background behind its text: a rounded rectangle with an
 * arrow rising from its top edge, outlined and shadowed. The constructor reads colors and sizes
 * from styled attributes, with defaults, and then widens the padding so the text stays inside the
 * bubble. onMeasure rebuilds the bubble path for the measured size. onDraw paints the outline,
 * then the shadowed fill, and then the text through the superclass, all with one shared Paint.
 */
package com.sina.mail.list.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.sina.lib.common.util.DimenUtil
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.mail.list.R
import kotlin.math.roundToInt

class SubjectTextView : FixHorizontalDrTextView {

    /**
     * Property initializers have run before this body, so paint exists for setupPaint. The
     * attributes overwrite the shadowRadius default before the padding is computed.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.SubjectTextView).run {
            fillColor = getColor(R.styleable.SubjectTextView_stvFillColor, 0xFFFFFFFF.toInt())
            strokeColor = getColor(R.styleable.SubjectTextView_stvStrokeColor, 0xFFCCCCCC.toInt())
            cornerRadius = getDimension(R.styleable.SubjectTextView_stvRadiusCorner, DimenUtil.dpToPx(context, 14f))
            arrowHeight = getDimension(R.styleable.SubjectTextView_stvSpikeHeight, DimenUtil.dpToPx(context, 6f))
            shadowRadius = getDimension(R.styleable.SubjectTextView_stvRadiusShadow, DimenUtil.dpToPx(context, 4f))
            recycle()
        }

        applyBubblePadding()

        setupPaint()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Extra padding leaves room for the shadow and the arrow on top
    private fun applyBubblePadding() {
        // Adds to the current padding, so it must run only once. For example, a 6px arrow and an
        // 8px shadow raise the top padding by 6 + 4 = 10px, which matches the bubble top in
        // buildBubblePath.
        setPaddingRelative(
                (shadowRadius + (paddingStart)).roundToInt(),
                ((paddingTop) + arrowHeight + shadowRadius / 2).roundToInt(),
                (shadowRadius + (paddingEnd)).roundToInt(),
                (shadowRadius + (paddingBottom)).roundToInt())
    }

    private fun setupPaint() {
        // The software layer lets the shadow layer set in drawFill show on the path, since
        // hardware-accelerated canvases ignore shadow layers on shapes on older API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true
    }

    private val paint = Paint()

    private val bubbleRect = RectF()
    private val bubblePath = Path()

    private val startPoint = floatArrayOf(0f, 0f)
    private val tipPoint = floatArrayOf(0f, 0f)
    private val endPoint = floatArrayOf(0f, 0f)
    private val controlPoint = floatArrayOf(0f, 0f)
    private val mappedPoint = floatArrayOf(0f, 0f)

    private val rotateMatrix = Matrix()

    private val cutPath = Path()

    private var shadowRadius = 4f
    private var fillColor: Int = 0
    private var strokeColor: Int = 0
    private var cornerRadius: Float = 0f
    private var arrowHeight: Float = 0f

    /**
     * The path depends on the measured size, so it is rebuilt after every measure and is ready
     * before onDraw.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        buildBubblePath(
                measuredWidth.toFloat(),
                measuredHeight.toFloat())
    }

    /**
     * The bubble leaves room for the shadow on the left, right and bottom, and half a shadow on
     * the top. An arrow height below 0.1 counts as no arrow.
     */
    private fun buildBubblePath(viewWidth: Float, viewHeight: Float) {
        if (arrowHeight < 0.1) {
            bubbleRect.set(
                    shadowRadius,
                    shadowRadius / 2,
                    viewWidth - shadowRadius,
                    viewHeight - shadowRadius)
            bubblePath.reset()
            bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW)
            return
        }

        bubbleRect.set(
                shadowRadius,
                shadowRadius / 2 + arrowHeight,
                viewWidth - shadowRadius,
                viewHeight - shadowRadius)

        bubblePath.reset()

        // Arrow base starts after the corner, tip sits arrowHeight above it
        startPoint[0] = shadowRadius + cornerRadius
        startPoint[1] = bubbleRect.top
        tipPoint[0] = startPoint[0]
        tipPoint[1] = startPoint[1] - arrowHeight
        // The arrow base is twice its height wide, and its left edge runs straight up from
        // startPoint to the tip.
        endPoint[0] = startPoint[0] + arrowHeight * 2
        endPoint[1] = startPoint[1]

        // Rounded tip: rotate a point below the tip around it
        rotateMatrix.reset()
        rotateMatrix.postRotate((-63.4349).toFloat(), tipPoint[0], tipPoint[1])
        controlPoint[0] = tipPoint[0]
        // controlPoint sits 6px below the tip and is turned around the tip into mappedPoint. Both
        // values are in pixels and are not scaled by density.
        controlPoint[1] = tipPoint[1] + 6
        rotateMatrix.mapPoints(mappedPoint, controlPoint)


        bubblePath.moveTo(startPoint[0], startPoint[1])

        // The arrow runs up its left edge to just below the tip, curves through the tip to
        // mappedPoint, and then curves down to the base end at endPoint.
        bubblePath.lineTo(controlPoint[0], controlPoint[1])
        bubblePath.quadTo(tipPoint[0], tipPoint[1], mappedPoint[0], mappedPoint[1])
        bubblePath.quadTo(endPoint[0] - 12, endPoint[1], endPoint[0], endPoint[1])

        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW)

        // Path.op exists only from API 19, so older devices keep the arrow and the rectangle as
        // separate contours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remove the line between the arrow base and the bubble
            cutPath.reset()
            cutPath.moveTo(startPoint[0], startPoint[1])
            cutPath.lineTo(endPoint[0], endPoint[1])
            bubblePath.op(cutPath, Path.Op.DIFFERENCE)
        }
    }

    /**
     * Stroke first and fill second: the fill covers the inner half of the 3px outline, and the
     * text is drawn last on top of both.
     */
    override fun onDraw(canvas: Canvas) {
        drawStroke(canvas)

        drawFill(canvas)

        super.onDraw(canvas)
    }

    private fun drawFill(canvas: Canvas) {
        paint.isAntiAlias = true

        // -- fill
        paint.style = Paint.Style.FILL
        paint.color = fillColor

        // The shadow takes the stroke color and is offset 5px downward.
        paint.setShadowLayer(shadowRadius, 0f, 5f, strokeColor)

        canvas.save()
        canvas.drawPath(bubblePath, paint)
        canvas.restore()
    }

    private fun drawStroke(canvas: Canvas) {
        paint.isAntiAlias = true

        // -- stroke
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = 3f

        // The paint is shared, so the shadow set by the previous drawFill is cleared here to keep
        // it off the outline.
        paint.clearShadowLayer()

        canvas.save()
        canvas.drawPath(bubblePath, paint)
        canvas.restore()
    }

}
