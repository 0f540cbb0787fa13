// Stand-in for the Android support library: AppCompatImageView, the framework ImageView that also reads app:srcCompat.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatImageView extends android.widget.ImageView {
    public AppCompatImageView(Context context) {
        this(context, null);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySrcCompat(attrs);
    }

    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySrcCompat(attrs);
    }

    private void applySrcCompat(AttributeSet attrs) {
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Matches srcCompat by name in any namespace and ignores styles and themes, which the
            // support class also reads.
            if ("srcCompat".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId != 0) setImageResource(resId);
            }
        }
    }
}
