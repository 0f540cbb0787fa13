// Stand-in for Mango (com.jelly.mango, modified copy): the status-bar utility (colours the status bar); takes the names the code calls.
package com.jelly.mango.b;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class a_2 {

    public static void a(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
