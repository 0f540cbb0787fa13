/*
 * Resolves app storage directories under the Context from BaseApp, creating the requested
 * subfolder on demand.
 */
package com.sina.lib.common.util;

import android.content.Context;

import com.sina.lib.common.BaseApp;

import java.io.File;

public class FileManager {
    public static final int DEFAULT = 1;
    public static final int EXTERNAL = 2;
    public static final int INTERNAL = 3;

    public String getLogPath() {
        // Logs live in a "log" folder under the internal files directory.
        return getFilesDirFile("log", DEFAULT).getAbsolutePath();
    }

    public File getCacheDirFile(String dir, int storage) {
        File cacheDir;

        Context context = BaseApp.getInstance();

        // Only EXTERNAL selects external storage; DEFAULT, INTERNAL and any other value fall
        // through to the app-private directory.
        switch (storage) {
            case EXTERNAL:
                cacheDir = context.getExternalCacheDir();
                break;
            case INTERNAL:
            default:
                cacheDir = context.getCacheDir();
                break;
        }

        return resolveDir(cacheDir, dir);

    }

    public File getFilesDirFile(String dir, int storage) {
        File file;

        Context context = BaseApp.getInstance();

        switch (storage) {
            case EXTERNAL:
                // getExternalFilesDir(null) is the root of the app's external files area.
                file = context.getExternalFilesDir(null);
                break;
            case INTERNAL:
            default:
                file = context.getFilesDir();
                break;
        }

        return resolveDir(file, dir);
    }

    private File resolveDir(File parent, String dir) {
        // A null or empty dir returns the base directory itself.
        if (dir != null && !dir.equals("")) {
            parent = new File(parent, dir);
        }

        if (!parent.exists()) {
            // Creates any missing levels; the return value of mkdirs is not consulted.
            parent.mkdirs();
        }

        return parent;
    }
}
