// Stand-in for the Android support library: GridLayoutManager, rows of spanCount cells; an item may take several spans.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends LinearLayoutManager {
    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mSpanCount = spanCount;
    }

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSpanCount = attrs == null ? 1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "spanCount", 1);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /**
     * Accepts any value, where the support class throws IllegalArgumentException below 1;
     * measuring here treats such a count as 1.
     */
    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
        requestLayout();
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
        requestLayout();
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }

    @Override
    int spanSize(int position) {
        return mSpanSizeLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);

        /**
         * Ignored here; the support class caches span indices when this is enabled.
         */
        public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
        }

        /** Column of the item within its row. */
        public int getSpanIndex(int position, int spanCount) {
            int col = 0;
            for (int i = 0; i <= position; i++) {
                int size = Math.min(getSpanSize(i), spanCount);
                if (col + size > spanCount) col = 0;
                if (i == position) return col;
                col += size;
            }
            return 0;
        }

        /** Row of the item. */
        public int getSpanGroupIndex(int position, int spanCount) {
            int col = 0, row = 0;
            for (int i = 0; i <= position; i++) {
                int size = Math.min(getSpanSize(i), spanCount);
                if (col + size > spanCount) {
                    col = 0;
                    row++;
                }
                col += size;
            }
            return row;
        }
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }

        @Override
        public int getSpanIndex(int position, int spanCount) {
            return position % spanCount;
        }
    }
}
