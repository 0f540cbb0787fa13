/*
 * Reads the active network from the system connectivity service through the app instance and maps
 * its platform type to one of four local constants.
 */
package com.sina.lib.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.sina.lib.common.BaseApp

/**
 * The kind of the active network connection.
 */
object NetworkState {
    const val TYPE_NONE = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2
    const val TYPE_OTHER = 3

    /**
     * @return [TYPE_NONE] (0) without a connection, otherwise [TYPE_WIFI], [TYPE_MOBILE] or
     * [TYPE_OTHER]
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        // A missing service, or one that is not a ConnectivityManager, counts as no connection
        // instead of throwing.
        val cm = BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return TYPE_NONE
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return TYPE_NONE
        }
        // Other platform types, such as ethernet, map to TYPE_OTHER.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
            else -> TYPE_OTHER
        }
    }
}
