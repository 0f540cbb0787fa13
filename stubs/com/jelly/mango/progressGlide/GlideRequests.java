// Stand-in for Mango (com.jelly.mango, modified copy): the generated GlideRequests (asBitmap, asGif); wraps Glide's RequestManager.
package com.jelly.mango.progressGlide;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class GlideRequests {

    private final RequestManager requestManager;

    GlideRequests(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** Loads as a Bitmap. */
    public GlideRequest<Bitmap> asBitmap() {
        return new GlideRequest<>(requestManager.asBitmap());
    }

    /** Loads as an animated GIF. */
    public GlideRequest<GifDrawable> asGif() {
        return new GlideRequest<>(requestManager.asGif());
    }
}
