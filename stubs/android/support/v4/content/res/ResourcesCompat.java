// Stand-in for the Android support library: ResourcesCompat, forwards to the framework Resources (API 21+).
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    /**
     * This always makes the themed framework call. The support library makes it only from API 23
     * and ignores the theme below that.
     */
    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
