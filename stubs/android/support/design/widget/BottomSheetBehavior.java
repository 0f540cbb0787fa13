// Stand-in for the Android support library (design): BottomSheetBehavior, peek height and state of a bottom sheet view.
package android.support.design.widget;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Attached to the sheet of a BottomSheetDialog. While collapsed, only peekHeight pixels of the
 * sheet show above the bottom edge (the rest is translated below it); expanded shows it whole.
 */
public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int PEEK_HEIGHT_AUTO = -1;

    private static final WeakHashMap<View, BottomSheetBehavior<?>> sBehaviors = new WeakHashMap<>();

    private V mView;
    private int mPeekHeight = PEEK_HEIGHT_AUTO;
    private int mState = STATE_COLLAPSED;
    private boolean mHideable;

    public BottomSheetBehavior() {
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<?> behavior = sBehaviors.get(view);
        if (behavior == null) throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        return (BottomSheetBehavior<V>) behavior;
    }

    void attach(V view) {
        mView = view;
        sBehaviors.put(view, this);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                apply();
            }
        });
    }

    private void apply() {
        if (mView == null) return;
        int height = mView.getHeight();
        float offset = 0;
        if (mState == STATE_HIDDEN) offset = height;
        else if (mState == STATE_COLLAPSED && mPeekHeight != PEEK_HEIGHT_AUTO) offset = Math.max(0, height - mPeekHeight);
        mView.setTranslationY(offset);
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
        apply();
    }

    public int getPeekHeight() {
        return mPeekHeight;
    }

    public void setState(int state) {
        mState = state;
        apply();
    }

    public int getState() {
        return mState;
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public boolean isHideable() {
        return mHideable;
    }
}
