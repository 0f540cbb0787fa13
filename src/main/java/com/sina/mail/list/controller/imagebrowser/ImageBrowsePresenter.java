/*
 * Loads the image list and start page from the launching intent into the browse view, and saves
 * the image now shown to the gallery. loadImages must run before getCurrentImage, getImages or
 * saveCurrentImage, because only it fills images. Saving branches on the thumbnail path. An http
 * or https path is downloaded through Glide and inserted as a bitmap, and a path starting with '/'
 * is copied as a local file and media-scanned. Anything else, including null, only shows the
 * failure toast.
 */
package com.sina.mail.list.controller.imagebrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jelly.mango.MultiplexImage;
import com.jelly.mango.view.ImageBrowseView;
import com.sina.lib.common.util.FileHelper;
import com.sina.mail.list.R;

import java.util.List;

public class ImageBrowsePresenter{

    private static final String TAG = "com.sina.mail.list.controller.imagebrowser.ImageBrowsePresenter";
    private ImageBrowseView view;

    private List<MultiplexImage> images;

    public ImageBrowsePresenter(ImageBrowseView view) {
        this.view = view;
    }

    public void loadImages() {
        Intent intent = view.getDataIntent();
        // Reads the extras "images" and "position"; a missing position opens page 0, and a missing
        // list leaves images null.
        images = intent.getParcelableArrayListExtra("images");
        int position = intent.getIntExtra("position", 0);

        view.setImageBrowse(images,position);
    }

    /**
     * 保存图片
     */
    public void saveCurrentImage() {
        String picUrl = getCurrentImage().getTPath();
        // Lowercasing only serves the prefix checks below, so HTTP and https both match; the
        // unchanged picUrl is what gets loaded or copied.
        String scheme = picUrl == null ? "" : picUrl.toLowerCase();

        if (scheme.startsWith("http")) {

            Glide.with(view.getMyContext())
                    .asBitmap()
                    .load(picUrl)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, Transition transition) {
                            saveToGallery((Bitmap) resource, transition);
                        }

                        public void saveToGallery(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                            try {
                                // A null uri or any thrown exception shows the failure toast
                                // instead of success.
                                Uri uri = FileHelper.insertImage(view.getMyContext(), bitmap);
                                if (uri != null) {
                                    Toast.makeText(view.getMyContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(view.getMyContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(view.getMyContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else if (scheme.startsWith("/")) {

            try {
                FileHelper.copyToGallery(view.getMyContext(), picUrl, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        if (view == null) return;
                        final Context appContext = view.getMyContext().getApplicationContext();

                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (uri != null) {
                                            Toast.makeText(appContext, R.string.save_success, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(appContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });

            } catch (Exception e) {
                // Only an exception thrown while starting the copy reaches here; a failed scan is
                // reported through the null uri above.
                Toast.makeText(view.getMyContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }


        }else {
            Toast.makeText(view.getMyContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public MultiplexImage getCurrentImage() {
        // Indexes with the view's current page, which must be within images.
        return images.get(view.getPosition());
    }

    public List<MultiplexImage> getImages(){
        return images;
    }


}
