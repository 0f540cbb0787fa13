// Stand-in for the Android support library (design): BottomSheetDialog, a full-window dialog whose content sits in a sheet at the bottom.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/** A tap outside the sheet cancels the dialog when it is cancelable. */
public class BottomSheetDialog extends Dialog {
    private boolean mCancelable = true;
    private BottomSheetBehavior<FrameLayout> mBehavior;

    public BottomSheetDialog(Context context) {
        this(context, 0);
    }

    public BottomSheetDialog(Context context, int theme) {
        // Theme 0 gets a platform Material dialog theme here, not the library's
        // bottomSheetDialogTheme attribute.
        super(context, theme != 0 ? theme : android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(wrap(getLayoutInflater().inflate(layoutResId, null), null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrap(view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrap(view, params));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // The library also sets the sheet's hideable flag to match; this stub does not.
        mCancelable = cancelable;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return mBehavior;
    }

    private View wrap(View view, ViewGroup.LayoutParams params) {
        FrameLayout container = new FrameLayout(getContext());
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels on any outside tap while cancelable; this stub ignores
                // setCanceledOnTouchOutside(false), which the library honors.
                if (mCancelable && isShowing()) cancel();
            }
        });
        container.addView(touchOutside, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        container.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mBehavior = new BottomSheetBehavior<>();
        mBehavior.attach(sheet);
        if (params == null) sheet.addView(view);
        else sheet.addView(view, params);
        return container;
    }
}
