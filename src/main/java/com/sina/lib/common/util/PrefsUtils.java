/*
 * Thin wrappers over private SharedPreferences files named by section, with one generic getter and
 * setter that dispatch on the value's runtime class, plus helpers for string sets. String,
 * Integer, Boolean, Float and Long are the only types handled.
 */
package com.sina.lib.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.sina.lib.common.BaseApp;

import java.util.HashSet;
import java.util.Set;

public class PrefsUtils {
    /**
     * 获取配置
     *
     * @param section      配置段
     * @param key          键值
     * @param defaultValue 默认值
     * @return 获取到的配置
     */
    public static <T> T getPref(@NonNull String section, @NonNull String key,
                                @NonNull T defaultValue) {
        // The type comes from defaultValue, so getPref("s", "k", 0) reads an int and getPref("s",
        // "k", 0L) a long; reading a key stored with another type makes SharedPreferences throw
        // ClassCastException.
        Class<?> type = defaultValue.getClass();

        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(
                section, Context.MODE_PRIVATE);

        if (type == String.class) {
            return (T) sp.getString(key, (String) defaultValue);
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer)
                    defaultValue));
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean)
                    defaultValue));
        } else if (type == Float.class) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        } else if (type == Long.class) {
            return (T) Long.valueOf(sp.getLong(key, (Long)
                    defaultValue));
        }

        // Any other class is returned as the default without reading the preferences.
        return defaultValue;
    }

    /**
     * @param section 配置段
     * @param key     键值
     * @param value   值
     * @return 是否设置成功
     */
    public static boolean putPref(@NonNull String section, @NonNull String key, @NonNull Object value) {
        Class<?> type = value.getClass();

        SharedPreferences sp = BaseApp.getInstance().getSharedPreferences(section, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Values of another class add nothing to the editor, but commit still runs.
        if (type == String.class) {
            editor.putString(key, (String) value);
        } else if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        }
        // commit writes synchronously and reports success, unlike the apply calls below.
        return editor.commit();
    }

    public static void removePref(String section, String key) {
        // apply returns at once and writes in the background, so no result is reported.
        BaseApp.getInstance().getSharedPreferences(section, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    public static void addToStringSet(String section, String key, String value) {
        SharedPreferences prefs = BaseApp.getInstance()
                .getSharedPreferences(section, Context.MODE_PRIVATE);

        // The stored set is copied into a new HashSet because SharedPreferences forbids modifying
        // the instance getStringSet returns.
        Set<String> stringSet = new HashSet<>();
        Set<String> oldSet = prefs.getStringSet(key, null);

        if (oldSet != null) {
            stringSet.addAll(oldSet);
        }

        // Writes only when value is new, so adding a present value leaves the preferences
        // untouched.
        if (!stringSet.contains(value)) {
            stringSet.add(value);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(key, stringSet);
            editor.apply();
        }
    }

    public static boolean stringSetContains(String section, String key, String value) {
        SharedPreferences prefs = BaseApp.getInstance()
                .getSharedPreferences(section, Context.MODE_PRIVATE);

        Set<String> stringSet = prefs.getStringSet(key, null);
        // A missing key is treated as an empty set.
        if (stringSet != null && stringSet.contains(value)) {
            return true;
        }

        return false;
    }
}
