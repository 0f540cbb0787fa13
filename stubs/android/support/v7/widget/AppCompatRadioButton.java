// Stand-in for the Android support library: AppCompatRadioButton, the framework RadioButton.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatRadioButton extends android.widget.RadioButton {
    public AppCompatRadioButton(Context context) {
        this(context, null);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
