package com.sina.lib.common.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards clicks to the wrapped listener with the tapped view, dropping a repeated click on the
 * same view that comes within {@link #MIN_CLICK_INTERVAL} ms of the previous one (double taps).
 */
public class ClickDelegate implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 500L;

    private final View.OnClickListener target;
    private View lastView;
    private long lastClickTime;

    public ClickDelegate(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // uptimeMillis is unaffected by wall-clock changes.
        long now = SystemClock.uptimeMillis();
        // A click on another view always passes. Taps at 0 and 300 ms on one view deliver only the
        // first.
        if (v == lastView && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastView = v;
        // Dropped clicks do not reset the window, which is measured from the last delivered click.
        lastClickTime = now;
        target.onClick(v);
    }
}
