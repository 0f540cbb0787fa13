package com.sina.mail.list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sina.mail.list.R;

/**
 * Round check mark over an image. A countable view shows the 1-based selection number, and
 * UNCHECKED (Integer.MIN_VALUE, as CheckedImageSelector returns for an absent image) leaves it as
 * an empty ring; a plain view shows a tick while checked.
 */
public class CheckView extends View {

    /**
     * Integer.MIN_VALUE can never be a 1-based selection number, so it stands for "no number".
     */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private static final float SIZE_DP = 24f;
    private static final float STROKE_DP = 1.5f;

    private boolean countable;
    private boolean checked;
    /**
     * Starts UNCHECKED, so a new countable view draws only the ring.
     */
    private int checkedNum = UNCHECKED;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private final float density;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_DP * density);
        ringPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        markPaint.setColor(Color.WHITE);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStrokeWidth(STROKE_DP * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isCountable() {
        return countable;
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only for a view that is not countable; a countable view shows its number instead.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    /**
     * Only for a countable view; UNCHECKED clears the number.
     */
    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp rounded to whole pixels, e.g. 24 * 2.75 + 0.5 = 66.5, truncated to 66.
        int size = (int) (SIZE_DP * density + 0.5f);
        // resolveSize keeps an exact spec and caps the size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by a full stroke width so the ring stays inside the view, e.g. 66px at density
        // 2.75 gives 33 - 4.125 = 28.875.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // A countable view ignores checked, and a plain view ignores checkedNum.
        boolean marked = countable ? checkedNum != UNCHECKED : checked;
        if (marked) {
            // Fill first, so the ring is drawn over the fill's edge.
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (!marked) {
            return;
        }
        if (countable) {
            markPaint.setStyle(Paint.Style.FILL);
            // Text size equals the radius, so the number spans about half the circle's diameter.
            markPaint.setTextSize(radius);
            // The text is centred on its baseline, so it is moved down by half its own height.
            float baseline = cy - (markPaint.descent() + markPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(checkedNum), cx, baseline, markPaint);
        } else {
            markPaint.setStyle(Paint.Style.STROKE);
            tickPath.reset();
            // Tick points are fractions of the radius, so the tick scales with the view size.
            tickPath.moveTo(cx - radius * 0.45f, cy);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(tickPath, markPaint);
        }
    }
}
