// Stand-in for the Android support library: ContextThemeWrapper, the framework ContextThemeWrapper.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper() {
    }

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }

    /**
     * Copies the given theme into its own theme; the support class keeps and uses the passed theme
     * object itself.
     */
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        getTheme().setTo(theme);
    }
}
