// Stand-in for the Android support library: RecyclerView as a plain ViewGroup that keeps one bound ViewHolder per adapter item.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every adapter item gets a ViewHolder that stays a child while the item exists (no view recycling
 * on scroll). notify* calls are applied at once: inserted items are created and bound at the next
 * layout, removed ones go to the RecycledViewPool, changed ones are bound again, moved ones change
 * place. The layout manager places the children in a column, a row or a grid; scrolling offsets them.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    Adapter mAdapter;
    LayoutManager mLayout;
    // Read by reflection (ShareImageHelper) and handed to LayoutManager.scrollVerticallyBy.
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private RecycledViewPool mPool;
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    /** Inserted holders, bound at the next layout as a real RecyclerView binds them. */
    private final ArrayList<ViewHolder> mUnbound = new ArrayList<>();
    private ArrayList<ViewHolder> mChangeScrap;
    final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnItemTouchListener mActiveOnItemTouchListener;
    private final AdapterDataObserver mObserver = new DataObserver();
    int mScrollOffset;
    int mContentSize;
    private int mPendingScrollPosition = NO_POSITION;
    private int mPendingScrollOffset;
    private int mTouchSlop;
    private float mLastTouch, mDownTouch;
    private boolean mDragging;
    private boolean mHasFixedSize;
    private boolean mDataChanged;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    // ---- adapter and holders ----

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        removeAllHolders();
        mAdapter = adapter;
        mScrollOffset = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
            addHolders(0, adapter.getItemCount());
        }
        requestLayout();
    }

    /**
     * The flag is ignored and every holder is dropped as in setAdapter; the support class keeps
     * the existing views and treats them as changed when the flag is false.
     */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        setAdapter(adapter);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    private void addHolders(int start, int count) {
        addHolders(start, count, true);
    }

    private void addHolders(int start, int count, boolean bindNow) {
        mDataChanged = true;
        for (int i = 0; i < count; i++) {
            int position = start + i;
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int k = 0; mChangeScrap != null && k < mChangeScrap.size() && holder == null; k++) {
                if (mChangeScrap.get(k).mItemViewType == type) holder = mChangeScrap.remove(k);
            }
            if (holder == null) holder = getRecycledViewPool().getRecycledView(type);
            if (holder == null) holder = mAdapter.createViewHolder(this, type);
            holder.mOwnerRecyclerView = this;
            holder.mPosition = position;
            mHolders.add(position, holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) lp = generateDefaultLayoutParams();
            else if (!checkLayoutParams(lp)) lp = generateLayoutParams(lp);
            addView(holder.itemView, position, lp);
        }
        renumber();
        for (int i = 0; i < count; i++) {
            if (bindNow) mAdapter.bindViewHolder(mHolders.get(start + i), start + i);
            else mUnbound.add(mHolders.get(start + i));
        }
    }

    private void bindInserted() {
        for (ViewHolder holder : mUnbound) {
            if (holder.mOwnerRecyclerView == this) mAdapter.bindViewHolder(holder, holder.mPosition);
        }
        mUnbound.clear();
    }

    private void removeHolders(int start, int count) {
        mDataChanged = true;
        for (int i = 0; i < count && start < mHolders.size(); i++) {
            ViewHolder holder = mHolders.remove(start);
            removeView(holder.itemView);
            recycle(holder);
        }
        renumber();
    }

    private void removeAllHolders() {
        removeHolders(0, mHolders.size());
    }

    private void recycle(ViewHolder holder) {
        holder.mOwnerRecyclerView = null;
        holder.mOldPosition = holder.mPosition;
        holder.mPosition = NO_POSITION;
        if (mAdapter != null) mAdapter.onViewRecycled(holder);
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        getRecycledViewPool().putRecycledView(holder);
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) mHolders.get(i).mPosition = i;
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // every item is bound again; holders of a matching view type are reused in order
            ArrayList<ViewHolder> scrap = new ArrayList<>(mHolders);
            mHolders.clear();
            removeAllViews();
            mChangeScrap = scrap;
            addHolders(0, mAdapter.getItemCount());
            mChangeScrap = null;
            for (ViewHolder holder : scrap) recycle(holder);
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = positionStart; i < positionStart + itemCount && i < mHolders.size(); i++) {
                ViewHolder holder = mHolders.get(i);
                if (holder.mItemViewType != mAdapter.getItemViewType(i)) {
                    removeHolders(i, 1);
                    addHolders(i, 1);
                } else {
                    // Binds at once with at most this one payload; the support class binds at the
                    // next layout and hands over every payload queued for the holder since its
                    // last bind.
                    List<Object> payloads = payload == null ? Collections.emptyList() : Collections.singletonList(payload);
                    mAdapter.onBindViewHolder(holder, i, payloads);
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            addHolders(positionStart, itemCount, false);
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            removeHolders(positionStart, itemCount);
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            ViewHolder holder = mHolders.remove(fromPosition);
            mHolders.add(toPosition, holder);
            mDataChanged = true;
            removeViewInLayout(holder.itemView);
            addViewInLayout(holder.itemView, toPosition, holder.itemView.getLayoutParams(), true);
            renumber();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns a holder for any item in range, on screen or not, since every item keeps one; the
     * support class returns null for items it has not laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
    }

    /**
     * Gives the same holder as the adapter-position lookup, since updates apply at once; in the
     * support class the two positions differ while adapter updates wait for the next layout.
     */
    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    /**
     * Searches the stored ids even when the adapter has no stable ids, where holders keep NO_ID
     * and a search for -1 matches the first; the support class returns null unless the adapter has
     * stable ids.
     */
    public ViewHolder findViewHolderForItemId(long id) {
        for (ViewHolder holder : mHolders) if (holder.getItemId() == id) return holder;
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) if (holder.itemView == child) return holder;
        return null;
    }

    public ViewHolder findContainingViewHolder(View view) {
        View child = findContainingItemView(view);
        return child == null ? null : getChildViewHolder(child);
    }

    public View findContainingItemView(View view) {
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getLayoutPosition();
    }

    public long getChildItemId(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_ID : holder.getItemId();
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX(), ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    public void setRecycledViewPool(RecycledViewPool pool) {
        mPool = pool;
    }

    public RecycledViewPool getRecycledViewPool() {
        if (mPool == null) mPool = new RecycledViewPool();
        return mPool;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return mHasFixedSize;
    }

    /**
     * Ignored: holders are never detached while their item exists, so there is no view cache to
     * size.
     */
    public void setItemViewCacheSize(int size) {
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    /**
     * Always false, even during onLayout; the support class returns true while it lays out or
     * scrolls, and code that checks it before notifying will notify here during layout.
     */
    public boolean isComputingLayout() {
        return false;
    }

    // ---- layout manager, measuring and layout ----

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        if (layout != null) layout.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        bindInserted();
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        mLayout.measureChildren(this, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        bindInserted();
        // Without adapter changes the first visible row keeps its place when rows change size, as
        // a real RecyclerView lays out from it.
        View anchor = null;
        for (int i = 0; i < getChildCount() && !mDataChanged && anchor == null; i++) {
            if (end(getChildAt(i)) > 0) anchor = getChildAt(i);
        }
        int anchorStart = anchor == null ? 0 : start(anchor);
        mDataChanged = false;
        clampScroll();
        if (mLayout != null) mLayout.layoutChildren(this);
        if (anchor != null && anchor.getParent() == this && start(anchor) != anchorStart) {
            mScrollOffset += start(anchor) - anchorStart;
            clampScroll();
            mLayout.layoutChildren(this);
        }
        int position = mPendingScrollPosition;
        mPendingScrollPosition = NO_POSITION;
        if (position != NO_POSITION && position < mHolders.size()) scrollToRow(position, mPendingScrollOffset);
    }

    /** Where a child starts and ends in the viewport, along the scroll axis. */
    private int start(View child) {
        return isVertical() ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
    }

    private int end(View child) {
        return isVertical() ? child.getBottom() - getPaddingTop() : child.getRight() - getPaddingLeft();
    }

    void clampScroll() {
        int max = Math.max(0, mContentSize - viewportSize());
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, max));
    }

    int viewportSize() {
        return isVertical()
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    boolean isVertical() {
        return mLayout == null || mLayout.canScrollVertically();
    }

    void getDecoratedInsets(View child, Rect out) {
        out.set(0, 0, 0, 0);
        Rect tmp = new Rect();
        for (ItemDecoration decoration : mItemDecorations) {
            tmp.set(0, 0, 0, 0);
            decoration.getItemOffsets(tmp, child, this, mState);
            out.left += tmp.left;
            out.top += tmp.top;
            out.right += tmp.right;
            out.bottom += tmp.bottom;
        }
    }

    void setMeasured(int w, int h) {
        setMeasuredDimension(w, h);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        if (mLayout != null) return mLayout.generateDefaultLayoutParams();
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- decorations and drawing ----

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void addItemDecoration(ItemDecoration decor, int index) {
        mItemDecorations.add(index < 0 ? mItemDecorations.size() : index, decor);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mItemDecorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public int getItemDecorationCount() {
        return mItemDecorations.size();
    }

    public ItemDecoration getItemDecorationAt(int index) {
        return mItemDecorations.get(index);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mItemDecorations) decoration.onDraw(c, this, mState);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : mItemDecorations) decoration.onDrawOver(c, this, mState);
    }

    // ---- scrolling ----

    @Override
    public void scrollBy(int x, int y) {
        // Uses only the component on the scroll axis and scrolls even without a layout manager,
        // where isVertical counts as true; the support class does nothing when no layout manager
        // is set.
        scrollByInternal(isVertical() ? y : x);
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    int scrollByInternal(int delta) {
        int before = mScrollOffset;
        mScrollOffset += delta;
        clampScroll();
        int moved = mScrollOffset - before;
        if (moved != 0) {
            if (mLayout != null) mLayout.layoutChildren(this);
            invalidate();
            // Only onScrolled is ever sent; no scroll-state change reaches the listeners, unlike
            // the support class, which reports dragging, settling and idle.
            for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
                if (isVertical()) l.onScrolled(this, 0, moved);
                else l.onScrolled(this, moved, 0);
            }
        }
        return moved;
    }

    /**
     * Jumps the whole distance at once, where the support class animates it.
     */
    public void smoothScrollBy(int dx, int dy) {
        scrollBy(dx, dy);
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) mLayout.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) mLayout.smoothScrollToPosition(this, mState, position);
    }

    void scrollToPositionWithOffsetInternal(int position, int offset) {
        if (position < 0) return;
        if (position >= mHolders.size() || isLayoutRequested() || getHeight() == 0) {
            // kept for the next layout pass, once the row is bound and the children have their places
            mPendingScrollPosition = position;
            mPendingScrollOffset = offset;
            requestLayout();
            return;
        }
        scrollToRow(position, offset);
    }

    /** Puts the row's decorated start, before its decoration inset and margin, at the offset. */
    private void scrollToRow(int position, int offset) {
        View row = mHolders.get(position).itemView;
        Rect ins = new Rect();
        getDecoratedInsets(row, ins);
        MarginLayoutParams lp = (MarginLayoutParams) row.getLayoutParams();
        int before = isVertical() ? ins.top + lp.topMargin : ins.left + lp.leftMargin;
        scrollByInternal(start(row) - before - offset);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? mContentSize : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return isVertical() ? mScrollOffset : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() ? viewportSize() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : mContentSize;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return isVertical() ? 0 : mScrollOffset;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return isVertical() ? super.computeHorizontalScrollExtent() : viewportSize();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public void clearOnScrollListeners() {
        mScrollListeners.clear();
    }

    // ---- touch ----

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.remove(listener);
        if (mActiveOnItemTouchListener == listener) mActiveOnItemTouchListener = null;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener l : mOnItemTouchListeners) l.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) mActiveOnItemTouchListener = null;
        for (OnItemTouchListener l : new ArrayList<>(mOnItemTouchListeners)) {
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = l;
                return true;
            }
        }
        float pos = isVertical() ? e.getY() : e.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTouch = mLastTouch = pos;
            mDragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mDragging && Math.abs(pos - mDownTouch) > mTouchSlop
                && mContentSize > viewportSize()) {
            mDragging = true;
            mLastTouch = pos;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mActiveOnItemTouchListener != null) {
            mActiveOnItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mActiveOnItemTouchListener = null;
            return true;
        }
        float pos = isVertical() ? e.getY() : e.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownTouch = mLastTouch = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollByInternal(Math.round(mLastTouch - pos));
                mLastTouch = pos;
                return true;
            // Lifting the finger stops the scroll at once; there is no fling, unlike the support
            // class, which continues with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return false;
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /**
         * No check here; the support class throws IllegalStateException when this is called while
         * observers are registered.
         */
        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            if (mHasStableIds) holder.mItemId = getItemId(position);
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        public void onViewRecycled(VH holder) {
        }

        public boolean onFailedToRecycleView(VH holder) {
            return false;
        }

        /**
         * Never called here, nor onViewDetachedFromWindow; the support class calls them as item
         * views attach to and detach from the window.
         */
        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        /**
         * Adds the observer again if it is already registered, so it then gets each notification
         * twice; the support class throws IllegalStateException on a duplicate.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onItemRangeMoved(fromPosition, toPosition, 1);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) o.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mOldPosition = NO_POSITION;
        int mItemViewType = -1;
        long mItemId = NO_ID;
        RecyclerView mOwnerRecyclerView;
        private boolean mRecyclable = true;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwnerRecyclerView == null ? NO_POSITION : mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getOldPosition() {
            return mOldPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        public final boolean isRecyclable() {
            return mRecyclable;
        }

        /**
         * Only stored: recycle puts the holder in the pool whatever this says, unlike the support
         * class, which keeps a non-recyclable holder out of the pool.
         */
        public final void setIsRecyclable(boolean recyclable) {
            mRecyclable = recyclable;
        }

        @Override
        public String toString() {
            return "ViewHolder{" + Integer.toHexString(hashCode()) + " position=" + mPosition + "}";
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class RecycledViewPool {
        private final SparseArray<ArrayList<ViewHolder>> mScrap = new SparseArray<>();
        private final SparseArray<Integer> mMax = new SparseArray<>();

        public void setMaxRecycledViews(int viewType, int max) {
            mMax.put(viewType, max);
            ArrayList<ViewHolder> scrap = mScrap.get(viewType);
            while (scrap != null && scrap.size() > max) scrap.remove(scrap.size() - 1);
        }

        public ViewHolder getRecycledView(int viewType) {
            ArrayList<ViewHolder> scrap = mScrap.get(viewType);
            return scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        }

        public void putRecycledView(ViewHolder holder) {
            int type = holder.getItemViewType();
            ArrayList<ViewHolder> scrap = mScrap.get(type);
            if (scrap == null) mScrap.put(type, scrap = new ArrayList<>());
            if (scrap.size() < mMax.get(type, 5) && !scrap.contains(holder)) scrap.add(holder);
        }

        public int getRecycledViewCount(int viewType) {
            ArrayList<ViewHolder> scrap = mScrap.get(viewType);
            return scrap == null ? 0 : scrap.size();
        }

        public void clear() {
            mScrap.clear();
        }
    }

    /** Holder of the views no longer shown; here only a handle passed to the layout manager. */
    public final class Recycler {
        public View getViewForPosition(int position) {
            return mHolders.get(position).itemView;
        }
    }

    public static class State {
        RecyclerView mOwner;

        public int getItemCount() {
            return mOwner != null && mOwner.mAdapter != null ? mOwner.mAdapter.getItemCount() : 0;
        }

        /**
         * Always false, since no pre-layout pass is run here; the support class reports true
         * during the pre-layout pass of predictive animations.
         */
        public boolean isPreLayout() {
            return false;
        }

        public boolean willRunPredictiveAnimations() {
            return false;
        }
    }

    {
        mState.mOwner = this;
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract RecyclerView.LayoutParams generateDefaultLayoutParams();

        public boolean canScrollVertically() {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public void scrollToPosition(int position) {
            if (mRecyclerView != null) mRecyclerView.scrollToPositionWithOffsetInternal(position, 0);
        }

        /**
         * Jumps at once through scrollToPosition, where the support LinearLayoutManager animates
         * the scroll.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            scrollToPosition(position);
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return canScrollVertically() && mRecyclerView != null ? mRecyclerView.scrollByInternal(dy) : 0;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return canScrollHorizontally() && mRecyclerView != null ? mRecyclerView.scrollByInternal(dx) : 0;
        }

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
        }

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }

        public View findViewByPosition(int position) {
            ViewHolder holder = mRecyclerView == null ? null : mRecyclerView.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }

        public int getPosition(View view) {
            return mRecyclerView == null ? NO_POSITION : mRecyclerView.getChildLayoutPosition(view);
        }

        public int getWidth() {
            return mRecyclerView == null ? 0 : mRecyclerView.getWidth();
        }

        public int getHeight() {
            return mRecyclerView == null ? 0 : mRecyclerView.getHeight();
        }

        public void requestLayout() {
            if (mRecyclerView != null) mRecyclerView.requestLayout();
        }

        /** Measures every child and sets the RecyclerView's own size. */
        void measureChildren(RecyclerView rv, int widthSpec, int heightSpec) {
            rv.setMeasured(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
        }

        /** Places the children measured last, shifted by the scroll offset. */
        void layoutChildren(RecyclerView rv) {
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            onDraw(c, parent);
        }

        @Deprecated
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            onDrawOver(c, parent);
        }

        @Deprecated
        public void onDrawOver(Canvas c, RecyclerView parent) {
        }

        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, parent.getChildLayoutPosition(view), parent);
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static class SimpleOnItemTouchListener implements OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Animations are not run by this stand-in; the animator only carries its settings. */
    public abstract static class ItemAnimator {
        private long mAddDuration = 120, mRemoveDuration = 120, mMoveDuration = 250, mChangeDuration = 250;

        public long getAddDuration() {
            return mAddDuration;
        }

        public void setAddDuration(long d) {
            mAddDuration = d;
        }

        public long getRemoveDuration() {
            return mRemoveDuration;
        }

        public void setRemoveDuration(long d) {
            mRemoveDuration = d;
        }

        public long getMoveDuration() {
            return mMoveDuration;
        }

        public void setMoveDuration(long d) {
            mMoveDuration = d;
        }

        public long getChangeDuration() {
            return mChangeDuration;
        }

        public void setChangeDuration(long d) {
            mChangeDuration = d;
        }

        public boolean isRunning() {
            return false;
        }
    }
}
