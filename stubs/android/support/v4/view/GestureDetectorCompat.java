// Stand-in for the Android support library: GestureDetectorCompat, the framework GestureDetector behind the compat API.
package android.support.v4.view;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureDetectorCompat {
    private final GestureDetector mDetector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        this(context, listener, null);
    }

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener, Handler handler) {
        mDetector = new GestureDetector(context, listener, handler);
    }

    public boolean isLongpressEnabled() {
        return mDetector.isLongpressEnabled();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mDetector.setIsLongpressEnabled(enabled);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDetector.setOnDoubleTapListener(listener);
    }
}
