/*
 * Opens the Matisse gallery picker from an Activity and turns its result back into local file
 * paths for a ResultCallback. openPicker starts the picker with request code 2, the owning
 * Activity must forward onActivityResult here, and the paths reach the callback with the
 * 'original' flag collected through onCheck. detach drops the Activity so later results are
 * ignored.
 */
package com.sina.lib.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.sina.lib.common.R;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ImagePicker implements com.zhihu.matisse.listener.OnCheckedListener {

    public interface ResultCallback {
        void onImagesPicked(@NonNull List<String> paths, boolean original);
    }

    private Activity activity;
    private GlideImageLoader imageLoader;
    private com.zhihu.matisse.internal.entity.CaptureStrategy captureStrategy;
    private ResultCallback callback;

    /**
     * Reset at each launch so a previous picker session's choice does not leak into the next
     * result.
     */
    private boolean originalChecked = false;

    public ImagePicker(Activity activity, String captureFileProvider) {
        this.activity = activity;
        this.imageLoader = new GlideImageLoader();
        // captureFileProvider is the FileProvider authority Matisse uses for photos taken with the
        // camera.
        this.captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false,
                captureFileProvider);
    }

    private void launchPicker(int maxSelectable, Set<MimeType> mimeTypes, boolean capture, int pickMode) {
        originalChecked = false;

        // Single media type, numbered selections, half-scale thumbnails and Glide as image engine;
        // the grid cell size comes from the grid_expected_size dimension resource.
        com.zhihu.matisse.Matisse.from(activity)
                .choose(mimeTypes)
                .theme(R.style.Matisse_Zhihu)
                .showSingleMediaType(true)
                .countable(true)
                .capture(capture)
                .captureStrategy(captureStrategy)
                .maxSelectable(maxSelectable)
                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .imageEngine(imageLoader) // 自定义图片加载引擎
                .originalEnable(false)
                .setOnCheckedListener(this)
                .forResult(pickMode);
    }

    @Override
    public void onCheck(boolean checked) {
        originalChecked = checked;
    }

    /**
     * 打开选图界面.
     */
    public void openPicker(int maxSelectable, boolean capture) {
        launchPicker(maxSelectable, MimeType.ofImage(), capture, 2);
    }


    /**
     * Request codes 2, 3 and 4 are all handled; only 2 is launched from here.
     */
    private boolean isPickRequest(int requestCode) {
        return requestCode == 2
                || requestCode == 3
                || requestCode == 4;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, meaning not handled, when detached, without a callback, when the result
        // is not RESULT_OK, or for another request.
        if (activity == null ||
                callback == null ||
                resultCode != Activity.RESULT_OK ||
                !isPickRequest(requestCode)) {
            return false;
        }

        List<String> imagePaths = null;

        switch (requestCode) {
            case 2:
            case 3:
                imagePaths = com.zhihu.matisse.Matisse.obtainPathResult(data);
                break;
            // Code 4 carries a single content URI rather than Matisse's path list.
            case 4:
                Uri uri = data.getData();

                if (uri != null) {
                    imagePaths = new ArrayList<>();
                    // A single URI is turned into a file path; the path may be null and is
                    // dropped below.
                    String path = com.zhihu.matisse.internal.utils.PathUtils.getPath(activity, uri);
                    imagePaths.add(path);
                }
                break;
        }

        // Picks with no local file behind them (null paths) are dropped.
        if (imagePaths != null) {
            imagePaths.removeAll(Collections.singleton((String) null));
        }

        // The callback is skipped when nothing usable remains, yet the request still counts as
        // handled and true is returned.
        if (callback != null && imagePaths != null && !imagePaths.isEmpty()) {
            callback.onImagesPicked(imagePaths, originalChecked);
        }

        return true;
    }

    /**
     * Call when the Activity goes away; afterwards onActivityResult always returns false.
     */
    public void detach() {
        this.activity = null;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
