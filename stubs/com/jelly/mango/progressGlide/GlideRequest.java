// Stand-in for Mango (com.jelly.mango, modified copy): the generated GlideRequest, called as a(url), a(DiskCacheStrategy), b(); wraps Glide's RequestBuilder.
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

    /** load(url) */
    public GlideRequest<T> a(String url) {
        builder = builder.load(url);
        return this;
    }

    /** diskCacheStrategy(strategy) */
    public GlideRequest<T> a(DiskCacheStrategy strategy) {
        builder = builder.apply(RequestOptions.diskCacheStrategyOf(strategy));
        return this;
    }

    /** dontAnimate(): the image goes straight into the zoomable view. */
    public GlideRequest<T> b() {
        builder = builder.apply(RequestOptions.noAnimation());
        return this;
    }

    public <Y extends Target<T>> Y into(Y target) {
        return builder.into(target);
    }
}
