// Stand-in for Umeng share SDK: UMWeb, a link to share.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
