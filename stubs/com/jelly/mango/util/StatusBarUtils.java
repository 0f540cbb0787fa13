// Stand-in for Mango (com.jelly.mango, modified copy): StatusBarUtils, which colours the status bar.
package com.jelly.mango.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
