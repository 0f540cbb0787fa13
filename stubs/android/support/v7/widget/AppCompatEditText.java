// Stand-in for the Android support library: AppCompatEditText, the framework EditText; the support background tint maps to the framework one.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.content.res.ColorStateList;

public class AppCompatEditText extends android.widget.EditText {
    public AppCompatEditText(Context context) {
        this(context, null);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        setBackgroundTintList(tint);
    }

    public ColorStateList getSupportBackgroundTintList() {
        return getBackgroundTintList();
    }
}
