// Stand-in for Umeng share SDK: UMImage, an image to share (a file or a bitmap).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    private final Object image;

    public UMImage(Context context, File file) {
        image = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        image = bitmap;
    }
}
