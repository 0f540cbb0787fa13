// Stand-in for Umeng share SDK: the share/auth platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    EMAIL
}
