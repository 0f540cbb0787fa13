// Stand-in for the Android support library (design): TabItem, declares a tab of a TabLayout in a layout file.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Never shown: TabLayout turns each TabItem child into a Tab. */
public final class TabItem extends View {
    // obtainStyledAttributes needs the attrs in ascending id order
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.layout, android.R.attr.text};
    final CharSequence mText;
    final Drawable mIcon;
    final int mCustomLayout;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mIcon = a.getDrawable(0);
        mCustomLayout = a.getResourceId(1, 0);
        mText = a.getText(2);
        a.recycle();
    }
}
