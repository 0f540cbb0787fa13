/*
 * Holds four int tables indexed by SharePlatform ordinal, and each one gives its own case numbers
 * to a different subset of platforms. The first two both map LINK to 1, EMAIL to 2 and MORE to 3.
 * The third maps LINK to 1, MORE to 2 and WEIXIN to 3, and the fourth maps only MORE to 1. Any
 * constant missing from a table reads 0 there, so each table tells apart only the platforms it
 * lists.
 */
package com.sina.mail.list.controller;

public final class SharePlatformSwitchMap {

    public static final int[] $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform = new int[SharePopup.SharePlatform.values().length];
    /**
     * These three final arrays are created in the static block below, each sized to the number of
     * enum constants.
     */
    public static final int[] $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$;
    public static final int[] $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$;
    public static final int[] $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$$;

    static {
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.LINK.ordinal()] = 1;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.EMAIL.ordinal()] = 2;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform[SharePopup.SharePlatform.MORE.ordinal()] = 3;
        // Same contents as the first table but a separate array, so writing to one does not change
        // the other.
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$ = new int[SharePopup.SharePlatform.values().length];
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$[SharePopup.SharePlatform.LINK.ordinal()] = 1;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$[SharePopup.SharePlatform.EMAIL.ordinal()] = 2;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$[SharePopup.SharePlatform.MORE.ordinal()] = 3;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$ = new int[SharePopup.SharePlatform.values().length];
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$[SharePopup.SharePlatform.LINK.ordinal()] = 1;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$[SharePopup.SharePlatform.MORE.ordinal()] = 2;
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$[SharePopup.SharePlatform.WEIXIN.ordinal()] = 3;
        // Only MORE is nonzero in this table.
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$$ = new int[SharePopup.SharePlatform.values().length];
        $SwitchMap$com$sina$mail$list$controller$SharePopup$SharePlatform$$$[SharePopup.SharePlatform.MORE.ordinal()] = 1;
    }
}
