/*
 * Maps each SharePopup.SharePlatform constant, by its ordinal, to a fixed case number from 1 to 7,
 * so a switch over platforms can branch on ints.
 */
package com.sina.mail.list.controller;

public final class SharePlatformSinaSwitchMap {

    /**
     * Sized to the number of enum constants; any constant not assigned below reads as 0.
     */
    public static final int[] $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform = new int[SharePopup.SharePlatform.values().length];

    static {
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.SINA.ordinal()] = 1;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.WEIXIN.ordinal()] = 2;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.WEIXIN_CIRCLE.ordinal()] = 3;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.WEIXIN_FAVORITE.ordinal()] = 4;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.QQ.ordinal()] = 5;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.QZONE.ordinal()] = 6;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.EMAIL.ordinal()] = 7;
    }
}
