/*
 * Changes only the measured height: super.onMeasure settles the width first, and then the mode
 * derives the height from that width; setHeightMode requests a new layout when the mode changes.
 */
package com.sina.lib.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose height follows its width: mode {@link #HEIGHT_MODE_SQUARE} makes it square (a
 * grid cell), mode {@link #HEIGHT_MODE_IMAGE} gives it the aspect ratio of its drawable (a single
 * picture). Mode {@link #HEIGHT_MODE_NORMAL} measures like a plain ImageView.
 */
public class HeightModeImageView extends AppCompatImageView {
    public static final int HEIGHT_MODE_NORMAL = 0;
    public static final int HEIGHT_MODE_SQUARE = 1;
    public static final int HEIGHT_MODE_IMAGE = 2;

    private int heightMode = HEIGHT_MODE_NORMAL;

    public HeightModeImageView(Context context) {
        super(context);
    }

    public HeightModeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightModeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getHeightMode() {
        return heightMode;
    }

    public void setHeightMode(int heightMode) {
        if (this.heightMode != heightMode) {
            this.heightMode = heightMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure fills getMeasuredWidth() and stays as the result when no branch below
        // replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (heightMode == HEIGHT_MODE_SQUARE) {
            // heightMeasureSpec is ignored here, so a parent's exact or at-most height is not
            // applied.
            setMeasuredDimension(width, width);
        } else if (heightMode == HEIGHT_MODE_IMAGE) {
            Drawable drawable = getDrawable();
            // With no drawable, or one without an intrinsic size, the measurement from super
            // stays.
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                int contentWidth = width - getPaddingLeft() - getPaddingRight();
                // Content width times the drawable's height/width ratio, plus vertical padding;
                // for example width 300, no padding and a 400x200 drawable give 150. Integer
                // division rounds down.
                int height = contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
                        + getPaddingTop() + getPaddingBottom();
                setMeasuredDimension(width, height);
            }
        }
    }
}
