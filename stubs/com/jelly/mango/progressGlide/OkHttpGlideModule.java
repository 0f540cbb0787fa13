// Stand-in for Mango (com.jelly.mango, modified copy): OkHttpGlideModule; only its static progress tag, which the code sets, is kept.
package com.jelly.mango.progressGlide;

public class OkHttpGlideModule {

    /** Tag of the loads whose progress is shown. */
    public static String progressTag;
}
