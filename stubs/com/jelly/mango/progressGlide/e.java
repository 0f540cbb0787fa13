// Stand-in for Mango (com.jelly.mango, modified copy): the bitmap target of a zoomable (PhotoView) image; takes the name the code calls.
package com.jelly.mango.progressGlide;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.ImageViewTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

public class e extends ImageViewTarget<Bitmap> {

    private final PhotoViewAttacher attacher;

    public e(PhotoViewAttacher attacher) {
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
