// Stand-in for Mango (com.jelly.mango, modified copy): OMangoProgressTarget, the progress target of an original image, which shows the original's view when its load starts and hides the thumbnail view once the original is shown.
package com.jelly.mango.progressGlide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.jelly.mango.progressview.RingProgressView;

public class OMangoProgressTarget<Z> extends MangoProgressTarget<Z> {

    private final ImageView thumbnailView;

    public OMangoProgressTarget(Context context, Target<Z> target, RingProgressView progressView, ImageView thumbnailView) {
        super(context, target, progressView);
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // the original's view starts gone: shown, it gets the size that the load waits for
        ((ViewTarget<?, ?>) target).getView().setVisibility(View.VISIBLE);
        super.onLoadStarted(placeholder);
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        thumbnailView.setVisibility(View.INVISIBLE);
    }
}
