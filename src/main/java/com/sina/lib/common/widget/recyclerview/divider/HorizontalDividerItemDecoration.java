/*
 * Adds a fixed-height band under list rows and paints it across the list's padded width. The
 * constructor resolves, once, either a drawable or a solid-colour Paint, and a height in px.
 * getItemOffsets reserves that height below each row that hasDivider accepts, and onDraw paints
 * into the same band using the same test, so reserved space and painting agree. The last adapter
 * item is skipped unless the builder asked for it.
 */
package com.sina.lib.common.widget.recyclerview.divider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider below each row of a vertical list, drawn with a drawable or a colour, built with
 * {@link Builder}. The last row gets no divider unless {@link Builder#showLastDivider()} is set.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_SIZE = 2;

    private final Drawable drawable;
    private final Paint paint;
    private final int size;
    private final boolean showLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        Resources res = builder.context.getResources();
        // A drawable id of 0 means none was set, so the colour path is used; afterwards exactly
        // one of drawable and paint is non-null.
        this.drawable = builder.drawableRes != 0 ? res.getDrawable(builder.drawableRes, builder.context.getTheme()) : null;
        if (drawable == null) {
            paint = new Paint();
            paint.setColor(builder.color);
        } else {
            paint = null;
        }
        // Height precedence is a dimension resource, then an explicit size, then the drawable's
        // intrinsic height when positive, else DEFAULT_SIZE. For example, size(4) with a 1px
        // drawable gives 4, and an explicit size(0) reserves and paints nothing.
        if (builder.sizeResId != 0) {
            size = res.getDimensionPixelSize(builder.sizeResId);
        } else if (builder.size >= 0) {
            size = builder.size;
        } else if (drawable != null && drawable.getIntrinsicHeight() > 0) {
            size = drawable.getIntrinsicHeight();
        } else {
            size = DEFAULT_SIZE;
        }
        this.showLastDivider = builder.showLastDivider;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        // A view being removed or not yet bound reports a negative adapter position, so it gets
        // neither an offset nor a painted band.
        if (position < 0) {
            return false;
        }
        if (showLastDivider) {
            return true;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        // With 10 items, positions 0..8 get a divider and position 9 does not. With no adapter the
        // count is 0, so no row gets one.
        return position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), parent)) {
                continue;
            }
            // Adding translationY keeps the band attached to its row while the row is being moved
            // by an animation.
            int top = child.getBottom() + (int) child.getTranslationY();
            int bottom = top + size;
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            } else {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int drawableRes = 0;
        private int color = 0xFFDDDDDD;
        /**
         * -1 marks an unset size, so it can be told apart from an explicit 0.
         */
        private int size = -1;
        private int sizeResId = 0;
        private boolean showLastDivider = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder drawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        /**
         * @param size divider height in px
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            this.sizeResId = sizeResId;
            return this;
        }

        public Builder showLastDivider() {
            this.showLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
