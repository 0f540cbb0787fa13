// Stand-in for Mango (com.jelly.mango, modified copy): MangoGIFDrawableTarget, the animated GIF target of a zoomable (PhotoView) image.
package com.jelly.mango.progressGlide;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MangoGIFDrawableTarget extends ImageViewTarget<GifDrawable> {

    private final PhotoViewAttacher attacher;

    public MangoGIFDrawableTarget(PhotoViewAttacher attacher) {
        super(attacher.getImageView());
        this.attacher = attacher;
    }

    @Override
    protected void setResource(GifDrawable resource) {
        if (resource == null) {
            return;
        }
        view.setImageDrawable(resource);
        attacher.update();
    }
}
