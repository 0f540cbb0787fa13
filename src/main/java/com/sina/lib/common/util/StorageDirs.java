package com.sina.lib.common.util;

import android.content.Context;

import com.sina.lib.common.BaseApp;

import java.io.File;

/**
 * Storage code 2 means external app storage; 3 and any other value fall back to internal storage.
 */
public class StorageDirs {
    public String getLogPath() {
        return getFilesDir("log", 1).getAbsolutePath();
    }

    public File getCacheDir(String dir, int storage) {
        File cacheDir;

        Context context = BaseApp.getInstance();

        switch (storage) {
            case 2:
                // External storage may be unavailable, and then this returns null and resolveDir
                // fails.
                cacheDir = context.getExternalCacheDir();
                break;
            case 3:
            default:
                cacheDir = context.getCacheDir();
                break;
        }

        return resolveDir(cacheDir, dir);

    }

    public File getFilesDir(String dir, int storage) {
        File file;

        Context context = BaseApp.getInstance();

        switch (storage) {
            case 2:
                file = context.getExternalFilesDir(null);
                break;
            case 3:
            default:
                file = context.getFilesDir();
                break;
        }

        return resolveDir(file, dir);
    }

    private File resolveDir(File parent, String dir) {
        // A null or empty name returns the base directory itself.
        if (dir != null && !dir.equals("")) {
            parent = new File(parent, dir);
        }

        if (!parent.exists()) {
            // The mkdirs result is ignored, so the returned directory may not exist.
            parent.mkdirs();
        }

        return parent;
    }
}
