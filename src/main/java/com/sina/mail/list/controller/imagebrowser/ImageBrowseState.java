/*
 * Holds static browse settings that callers set before opening one of the image activities;
 * imageUrls and position stay set across launches until overwritten.
 */
package com.sina.mail.list.controller.imagebrowser;

import android.content.Context;

import com.jelly.mango.MultiplexImage;
import com.jelly.mango.progressGlide.OkHttpGlideModule;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseState {

    public static final String TAG = "com.sina.mail.list.controller.imagebrowser.ImageBrowseState";

    public static com.jelly.mango.ImageSelectListener imageSelectListener;

    public static int position = 0;
    public static List<MultiplexImage> imageUrls;
    public static com.jelly.mango.adapter.PageListener listener;


    public static void startBrowse(Context context) {
        // Throws IllegalAccessError when imageUrls was never set; the two launchers differ only in
        // the last flag passed to createIntent.
        if (imageUrls == null) throw new IllegalAccessError("must set imageUrls");
        context.startActivity(ImageBrowseActivity.createIntent(context, imageUrls, position, false));
    }

    public static void startBrowseWithSave(Context context) {
        if (imageUrls == null) throw new IllegalAccessError("must set imageUrls");
        context.startActivity(ImageBrowseActivity.createIntent(context, imageUrls, position, true));
    }

    public static void startAlbum(Context context) {
        // Unlike the launchers above, a missing list returns silently; the list must be an
        // ArrayList because of the cast.
        if (imageUrls == null) return;
        context.startActivity(AlbumDetailActivity.createIntent(context,(ArrayList<MultiplexImage>) imageUrls,position));
    }

    public static void setImageUrls(List<MultiplexImage> urls) {
        imageUrls = urls;
    }

    public static void setPosition(int pos) {
        position = pos;
    }
    public static void setProgressTag(String tag) {
        // Stores the tag in OkHttpGlideModule's static progressTag rather than in this class.
        OkHttpGlideModule.progressTag = tag;
    }


}
