// Stand-in for the Android support library: ItemTouchHelper, drag to reorder (startDrag or long press) driving Callback.onMove.
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag starts with startDrag(holder), or with a long press when the callback allows it. While
 * the finger moves, the dragged row follows it (Callback.onChildDraw) and each row it passes over
 * is offered to Callback.onMove. Lifting the finger calls clearView and onSelectedChanged(null,
 * ACTION_STATE_IDLE). Swiping is not handled by this stand-in.
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;
    static final int DIRECTION_FLAG_COUNT = 8;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mSelected;
    private int mActionState = ACTION_STATE_IDLE;
    private float mInitialX, mInitialY, mDx, mDy;
    private int mSelectedStartLeft, mSelectedStartTop;
    private GestureDetector mGestureDetector;

    private final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (mGestureDetector != null) mGestureDetector.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mInitialX = e.getX();
                mInitialY = e.getY();
            }
            // a move is handled once, by onTouchEvent, which gets the events once this returns true
            if (mSelected != null && e.getActionMasked() != MotionEvent.ACTION_MOVE) handle(e);
            return mSelected != null;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (mGestureDetector != null) mGestureDetector.onTouchEvent(e);
            if (mSelected != null) handle(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            if (disallowIntercept && mSelected != null) select(null, ACTION_STATE_IDLE);
        }
    };

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) return;
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(this);
            mRecyclerView.removeOnItemTouchListener(mOnItemTouchListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView == null) return;
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(mOnItemTouchListener);
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (!mCallback.isLongPressDragEnabled() || mSelected != null) return;
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) return;
                mInitialX = e.getX();
                mInitialY = e.getY();
                startDrag(mRecyclerView.getChildViewHolder(child));
            }
        });
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (mRecyclerView == null || viewHolder == null || viewHolder.itemView.getParent() != mRecyclerView) return;
        int flags = mCallback.getMovementFlags(mRecyclerView, viewHolder);
        if ((flags >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT) & 0xff) == 0) return;
        select(viewHolder, ACTION_STATE_DRAG);
    }

    public void startSwipe(RecyclerView.ViewHolder viewHolder) {
    }

    private void select(RecyclerView.ViewHolder selected, int actionState) {
        if (mSelected != null && mSelected != selected) {
            RecyclerView.ViewHolder previous = mSelected;
            mSelected = null;
            // The released row is cleared at once, so it snaps into place; the library first
            // animates it back from where it was dragged and calls clearView when that animation
            // ends.
            mCallback.clearView(mRecyclerView, previous);
        }
        mSelected = selected;
        mActionState = actionState;
        mDx = mDy = 0;
        if (selected != null) {
            mSelectedStartLeft = selected.itemView.getLeft();
            mSelectedStartTop = selected.itemView.getTop();
            if (mRecyclerView.getParent() != null) mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        mCallback.onSelectedChanged(selected, actionState);
        mRecyclerView.invalidate();
    }

    private void handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDx = e.getX() - mInitialX;
                mDy = e.getY() - mInitialY;
                // Nothing scrolls near the list's edges here, while the library scrolls the list
                // as a dragged row nears them.
                moveIfNecessary(e.getX(), e.getY());
                mRecyclerView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                select(null, ACTION_STATE_IDLE);
                break;
        }
    }

    private void moveIfNecessary(float x, float y) {
        // the rows take their places after a move before the next one
        if (mRecyclerView.isLayoutRequested()) return;
        // The target is whichever row lies under the finger; the library instead picks among the
        // rows the dragged row overlaps by more than the callback's move threshold.
        View under = mRecyclerView.findChildViewUnder(x, y);
        if (under == null || under == mSelected.itemView) return;
        RecyclerView.ViewHolder target = mRecyclerView.getChildViewHolder(under);
        if (target == null || !mCallback.canDropOver(mRecyclerView, mSelected, target)) return;
        // onMove's result is ignored here; in the library a true result leads to Callback.onMoved,
        // which keeps the dragged row scrolled into view.
        mCallback.onMove(mRecyclerView, mSelected, target);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSelected == null) return;
        // the row follows the finger from where the drag began, wherever the list has put it since
        float dX = mSelectedStartLeft + mDx - mSelected.itemView.getLeft();
        float dY = mSelectedStartTop + mDy - mSelected.itemView.getTop();
        mCallback.onChildDraw(c, parent, mSelected, dX, dY, mActionState, true);
    }

    public abstract static class Callback {
        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * DIRECTION_FLAG_COUNT);
        }

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags) | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // This default only translates; the library's, from API 21, also raises the active
            // row's elevation above its neighbours, and its clearView puts that back.
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }
}
