package com.sina.lib.common.util

import android.content.Context
import android.util.TypedValue

/**
 * dp to px conversions with the context's display density.
 */
object DimenUtil {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * [dpToPx] rounded to whole pixels.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 px, which becomes 5.
        return (dpToPx(context, dp) + 0.5f).toInt()
    }
}
