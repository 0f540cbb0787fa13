/*
 * Holds the data for one settings-list row, with the row kind stored in type and set by the
 * factory methods: 0 is empty, 1 is plain with a summary and enabled flag, 2 is an avatar with a
 * summary, 3 is an avatar only, and 4 is checkable. All fields are public and changeable except
 * type, which only the factories set. Each factory starts from the constructor defaults and
 * overrides the fields its kind uses.
 */
package com.sina.mail.list.controller.setting;

import android.support.annotation.DrawableRes;

import com.sina.mail.list.R;

public class SettingItem {
    public String title;
    public String summary;

    public int iconRes;

    /**
     * Defaults to 1, so a bare new SettingItem() is a plain row.
     */
    private int type = 1;
    public boolean enabled;
    public boolean checked;

    public String avatarPath;
    public String iconUrl;
    public Long itemId;
    public int position;

    public int badge;

    public int getType() {
        return type;
    }

    /**
     * Title and summary start as empty strings, not null, so factories that skip the summary still
     * leave an empty string. itemId, position and badge start at -1.
     */
    public SettingItem() {
        title = "";
        summary = "";
        iconRes = 0;
        enabled = true;
        checked = false;
        itemId = -1L;
        position = -1;
        badge = -1;
    }

    public static SettingItem create(@DrawableRes int drawableRes, String title, String summary, boolean enabled) {
        SettingItem item = new SettingItem();

        item.title = title;
        item.summary = summary;
        item.iconRes = drawableRes;
        item.type = 1;
        item.enabled = enabled;

        return item;
    }

    public static SettingItem createCheckable(@DrawableRes int drawableRes, String title, boolean checked) {
        SettingItem item = new SettingItem();

        item.title = title;
        item.iconRes = drawableRes;
        item.type = 4;
        item.checked = checked;

        return item;
    }

    public static SettingItem createAvatarWithSummary(String avatarPath, String iconUrl, String title, String summary) {
        SettingItem item = new SettingItem();

        item.title = title;
        item.summary = summary;
        item.avatarPath = avatarPath;
        // Avatar rows always carry the default avatar drawable alongside the path and URL.
        item.iconRes = R.drawable.ic_default_avatar;
        item.type = 2;
        item.iconUrl = iconUrl;

        return item;
    }

    public static SettingItem createAvatar(String avatarPath, String iconUrl, String title) {
        SettingItem item = new SettingItem();

        item.title = title;
        item.avatarPath = avatarPath;
        item.iconRes = R.drawable.ic_default_avatar;
        item.type = 3;
        item.iconUrl = iconUrl;

        return item;
    }

    public static SettingItem createEmpty() {
        SettingItem item = new SettingItem();

        item.type = 0;

        return item;
    }

}
