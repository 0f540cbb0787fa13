/*
 * Gates saving in AlbumDetailActivity behind the write-external-storage permission.
 * requestStoragePermission saves at once when the permission is held, and otherwise asks the
 * system. The activity must then forward the answer to handlePermissionResult, which runs
 * saveImages or the denial callback.
 */
package com.sina.mail.list.controller.imagebrowser

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request code that links the system's answer back to this request; handlePermissionResult
 * compares against it.
 */
private const val REQUEST_STORAGE = 0

private val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun requestStoragePermission(activity: AlbumDetailActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *STORAGE_PERMISSIONS)) {
        activity.saveImages()
    } else {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE)
    }
}

/**
 * Only REQUEST_STORAGE is handled; other codes are ignored. If the permission is refused,
 * onStoragePermissionDenied is called instead of saveImages.
 */
fun handlePermissionResult(activity: AlbumDetailActivity,
    requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_STORAGE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.saveImages()
        } else {
            activity.onStoragePermissionDenied()
        }
    }
}
