// Stand-in for Umeng share SDK: UMShareAPI; authorizes locally (no network, no other app) with a generated uid and token.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    /** Action code passed to the listener for an authorization. */
    public static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;

    /** Authorization kept per platform until deleteOauth removes it. */
    private final Map<SHARE_MEDIA, Map<String, String>> authorized = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Never calls the listener, unlike Umeng's, which reports the outcome to it.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> data = authorized.get(platform);
        if (data == null) {
            data = new HashMap<>();
            data.put("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)));
            data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
            authorized.put(platform, data);
        }
        listener.onComplete(platform, ACTION_AUTHORIZE, new HashMap<>(data));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
