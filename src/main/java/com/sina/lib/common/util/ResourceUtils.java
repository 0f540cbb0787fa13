/*
 * Reads a typed array resource into a plain array of resource ids.
 */
package com.sina.lib.common.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;

public class ResourceUtils {
    public static int[] getResourceIds(Resources resources, @ArrayRes int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];

        for (int idx = 0; idx < array.length(); idx++) {
            // Entries that are not resource references become -1.
            ids[idx] = array.getResourceId(idx, -1);
        }

        // recycle comes after all ids are copied.
        array.recycle();

        return ids;
    }
}
