// Stand-in for Mango (com.jelly.mango, modified copy): MangoBitmapTarget, the bitmap target of a zoomable (PhotoView) image.
package com.jelly.mango.progressGlide;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.ImageViewTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MangoBitmapTarget extends ImageViewTarget<Bitmap> {

    private final PhotoViewAttacher attacher;

    public MangoBitmapTarget(PhotoViewAttacher attacher) {
        super(attacher.getImageView());
        this.attacher = attacher;
    }

    @Override
    protected void setResource(Bitmap resource) {
        if (resource == null) {
            return;
        }
        view.setImageBitmap(resource);
        attacher.update();
    }
}
