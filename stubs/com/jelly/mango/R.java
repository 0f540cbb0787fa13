// Stand-in for Mango (com.jelly.mango, modified copy): its R class, holding the one id the code names (save), which is the app's own id "save".
package com.jelly.mango;

public final class R {
    public static final class id {
        public static final int save = com.sina.mail.list.R.id.save;
    }
}
