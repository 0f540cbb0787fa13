// Stand-in for the Android support library: SimpleItemAnimator, carries supportsChangeAnimations (no animation is run).
package android.support.v7.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    /**
     * Only stored in this stub; nothing reads it, unlike the library, where it decides whether
     * changed rows animate.
     */
    private boolean mSupportsChangeAnimations = true;

    public boolean getSupportsChangeAnimations() {
        return mSupportsChangeAnimations;
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        mSupportsChangeAnimations = supportsChangeAnimations;
    }
}
