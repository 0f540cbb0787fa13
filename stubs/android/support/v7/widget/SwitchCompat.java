// Stand-in for the Android support library: SwitchCompat, the framework Switch.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Framework Switch subclass; the library's SwitchCompat extends CompoundButton.
 */
public class SwitchCompat extends android.widget.Switch {
    public SwitchCompat(Context context) {
        this(context, null);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
