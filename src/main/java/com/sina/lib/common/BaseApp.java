package com.sina.lib.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Base application: keeps the process-wide instance reachable through {@link #getInstance()}.
 */
public class BaseApp extends Application {

    /**
     * Set when the application object is created, before any component runs.
     */
    public static BaseApp instance;

    public BaseApp() {
        instance = this;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    /**
     * True in the process named after the package, the one the launcher starts.
     */
    public boolean isMainProcess() {
        String processName = currentProcessName();
        // An unknown process name counts as main, so main-process-only setup still runs when the
        // name cannot be found.
        return processName == null || processName.equals(getPackageName());
    }

    private String currentProcessName() {
        // Application.getProcessName exists only from API 28. Older versions, or a null name, fall
        // back to searching the running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // Reached when this pid is not in the list.
        return null;
    }
}
