/*
 * Forwards both calls unchanged to the package-level functions of the same names, giving callers
 * an object-qualified entry point. It holds no state.
 */
package com.sina.mail.list.controller.imagebrowser

/**
 * AlbumDetailActivity's name for the storage-permission functions in AlbumDetailPermissions.kt.
 */
object PermissionHelper {

    fun requestStoragePermission(activity: AlbumDetailActivity) {
        com.sina.mail.list.controller.imagebrowser.requestStoragePermission(activity)
    }

    fun handlePermissionResult(activity: AlbumDetailActivity, requestCode: Int, grantResults: IntArray) {
        com.sina.mail.list.controller.imagebrowser.handlePermissionResult(activity, requestCode, grantResults)
    }
}
