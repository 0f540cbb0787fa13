// Stand-in for Umeng analytics: MobclickAgent; no-ops that record and send nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
