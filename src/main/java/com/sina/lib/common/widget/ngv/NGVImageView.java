package com.sina.lib.common.widget.ngv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sina.lib.common.widget.HeightModeImageView;

/**
 * Cell of {@link NineGirdView}: a {@link HeightModeImageView} that can show the total image count
 * over itself when more images exist than cells.
 */
public class NGVImageView extends HeightModeImageView {
    /**
     * Black at alpha 0x88 covers the image so the white count stays readable.
     */
    private static final int MASK_COLOR = 0x88000000;

    private int totalNum = 0;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NGVImageView(Context context) {
        this(context, null);
    }

    public NGVImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NGVImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * @param totalNum the count drawn over the image; 0 or less draws nothing
     */
    public void setTotalNum(int totalNum) {
        // The view redraws only when the count changes, so rebinding the same count costs no
        // redraw.
        if (this.totalNum != totalNum) {
            this.totalNum = totalNum;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the mask and the count land on top of it.
        super.onDraw(canvas);
        if (totalNum > 0) {
            canvas.drawColor(MASK_COLOR);
            // This is the baseline that centres the text vertically. Ascent is negative, so with
            // height 100, ascent -20 and descent 5, y = 50 - (5 - 20) / 2 = 57.5.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(totalNum), getWidth() / 2f, y, textPaint);
        }
    }
}
