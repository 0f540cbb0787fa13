// Stand-in for Mango (com.jelly.mango, modified copy): the generated GlideRequest (load, diskCacheStrategy, dontAnimate); wraps Glide's RequestBuilder.
package com.jelly.mango.progressGlide;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public final class GlideRequest<T> {

    private RequestBuilder<T> builder;

    GlideRequest(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public GlideRequest<T> load(String url) {
        builder = builder.load(url);
        return this;
    }

    public GlideRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        builder = builder.apply(RequestOptions.diskCacheStrategyOf(strategy));
        return this;
    }

    /** The image goes straight into the zoomable view. */
    public GlideRequest<T> dontAnimate() {
        builder = builder.apply(RequestOptions.noAnimation());
        return this;
    }

    public <Y extends Target<T>> Y into(Y target) {
        return builder.into(target);
    }
}
