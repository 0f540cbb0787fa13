// Stand-in for the Android support library: LinearLayoutManager, places the RecyclerView's children in a column or a row.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;
    private Rect[] mRects = new Rect[0];

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored and items always run from the start edge, unlike the support class,
     * which can lay them out from the end.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    /**
     * Reads only android:orientation; the support class also takes reverseLayout and stackFromEnd
     * from the attributes.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs == null ? VERTICAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", VERTICAL), false);
    }

    /**
     * Accepts any value, where the support class throws IllegalArgumentException for anything but
     * HORIZONTAL or VERTICAL; here any other value is measured and placed as a row.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null) mRecyclerView.scrollToPositionWithOffsetInternal(position, offset);
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    private int findVisible(boolean first, boolean completely) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) return RecyclerView.NO_POSITION;
        boolean vertical = mOrientation == VERTICAL;
        int vpStart = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int vpEnd = vertical ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        int n = rv.getChildCount();
        for (int k = 0; k < n; k++) {
            View child = rv.getChildAt(first ? k : n - 1 - k);
            int start = vertical ? child.getTop() : child.getLeft();
            int end = vertical ? child.getBottom() : child.getRight();
            boolean visible = completely ? start >= vpStart && end <= vpEnd : start < vpEnd && end > vpStart;
            if (visible) return rv.getChildLayoutPosition(child);
        }
        return RecyclerView.NO_POSITION;
    }

    int spanCount() {
        return 1;
    }

    int spanSize(int position) {
        return 1;
    }

    private static int childSpec(int lpSize, int avail) {
        if (lpSize >= 0) return View.MeasureSpec.makeMeasureSpec(lpSize, View.MeasureSpec.EXACTLY);
        if (avail < 0) return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return View.MeasureSpec.makeMeasureSpec(avail,
                lpSize == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static int resolve(int content, int spec) {
        int mode = View.MeasureSpec.getMode(spec), size = View.MeasureSpec.getSize(spec);
        if (mode == View.MeasureSpec.EXACTLY) return size;
        if (mode == View.MeasureSpec.AT_MOST) return Math.min(content, size);
        return content;
    }

    /**
     * Measures and places every item, not only those in view as the support class does, so the
     * cost grows with the adapter's item count.
     */
    @Override
    void measureChildren(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPad = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int mainPad = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int avail = View.MeasureSpec.getMode(crossSpec) == View.MeasureSpec.UNSPECIFIED ? -1
                : Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPad);
        int mainAvail = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.EXACTLY
                ? Math.max(0, View.MeasureSpec.getSize(mainSpec) - mainPad) : -1;
        int spans = Math.max(1, spanCount());
        int n = rv.getChildCount();
        Rect[] rects = new Rect[n];
        Rect ins = new Rect();
        int mainPos = 0, rowSize = 0, col = 0, maxCross = 0;
        for (int i = 0; i < n; i++) {
            View child = rv.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int span = Math.max(1, Math.min(spanSize(i), spans));
            if (col + span > spans) {
                mainPos += rowSize;
                rowSize = 0;
                col = 0;
            }
            rv.getDecoratedInsets(child, ins);
            int crossBefore = vertical ? ins.left + lp.leftMargin : ins.top + lp.topMargin;
            int crossAfter = vertical ? ins.right + lp.rightMargin : ins.bottom + lp.bottomMargin;
            int mainBefore = vertical ? ins.top + lp.topMargin : ins.left + lp.leftMargin;
            int mainAfter = vertical ? ins.bottom + lp.bottomMargin : ins.right + lp.rightMargin;
            int cellStart = avail < 0 ? 0 : avail * col / spans;
            int cellEnd = avail < 0 ? 0 : avail * (col + span) / spans;
            int cSpec = childSpec(vertical ? lp.width : lp.height,
                    avail < 0 ? -1 : Math.max(0, cellEnd - cellStart - crossBefore - crossAfter));
            int lpMain = vertical ? lp.height : lp.width;
            int mSpec = lpMain == ViewGroup.LayoutParams.WRAP_CONTENT
                    ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : childSpec(lpMain, mainAvail < 0 ? -1 : Math.max(0, mainAvail - mainBefore - mainAfter));
            if (vertical) child.measure(cSpec, mSpec);
            else child.measure(mSpec, cSpec);
            int mc = vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
            int mm = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
            int crossStart = cellStart + crossBefore;
            int mainStart = mainPos + mainBefore;
            rects[i] = vertical ? new Rect(crossStart, mainStart, crossStart + mc, mainStart + mm)
                    : new Rect(mainStart, crossStart, mainStart + mm, crossStart + mc);
            rowSize = Math.max(rowSize, mainBefore + mm + mainAfter);
            maxCross = Math.max(maxCross, crossStart + mc + crossAfter);
            col += span;
        }
        mRects = rects;
        int content = mainPos + rowSize;
        rv.mContentSize = content;
        int cross = resolve(maxCross + crossPad, crossSpec);
        int main = resolve(content + mainPad, mainSpec);
        if (vertical) rv.setMeasured(cross, main);
        else rv.setMeasured(main, cross);
    }

    @Override
    void layoutChildren(RecyclerView rv) {
        boolean vertical = mOrientation == VERTICAL;
        int dx = rv.getPaddingLeft() - (vertical ? 0 : rv.mScrollOffset);
        int dy = rv.getPaddingTop() - (vertical ? rv.mScrollOffset : 0);
        for (int i = 0; i < rv.getChildCount() && i < mRects.length; i++) {
            Rect r = mRects[i];
            rv.getChildAt(i).layout(r.left + dx, r.top + dy, r.right + dx, r.bottom + dy);
        }
    }
}
