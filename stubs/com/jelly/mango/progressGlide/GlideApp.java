// Stand-in for Mango (com.jelly.mango, modified copy): the generated GlideApp entry point; requests go to the served Glide.
package com.jelly.mango.progressGlide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context));
    }
}
