// Stand-in for Mango (com.jelly.mango, modified copy): MangoProgressTarget, a target that shows a ring progress view while its wrapped target loads.
package com.jelly.mango.progressGlide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jelly.mango.progressview.RingProgressView;

public class MangoProgressTarget<Z> implements Target<Z> {

    protected final Context context;
    protected final Target<Z> target;
    protected final RingProgressView progressView;
    private String model;

    public MangoProgressTarget(Context context, Target<Z> target, RingProgressView progressView) {
        this.context = context;
        this.target = target;
        this.progressView = progressView;
    }

    /** The url loaded. */
    public void setModel(String model) {
        this.model = model;
    }

    protected void onLoaded() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        progressView.setVisibility(View.VISIBLE);
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        progressView.setVisibility(View.GONE);
        target.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        onLoaded();
        target.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        target.removeCallback(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
