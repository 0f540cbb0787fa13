// Stand-in for Umeng share SDK: ShareAction; sends nothing anywhere, the platform answers at once as if the share went through.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private Object content;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Each with call overwrites the content; Umeng's keeps text and media separately and shares
     * both.
     */
    public ShareAction withText(String text) {
        content = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content = web;
        return this;
    }

    public ShareAction withFile(File file) {
        content = file;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Nothing to send without a platform or content: the listener gets an error, as the SDK reports it. */
    public void share() {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (platform == null || content == null) {
            listener.onError(platform, new IllegalStateException("nothing to share"));
        } else {
            listener.onResult(platform);
        }
    }
}
