/*
 * Gates three ImageBrowseActivity actions (save, download original and share) behind the
 * write-external-storage permission, each under its own request code. Each request function runs
 * its action at once when the permission is held, and otherwise asks the system. The activity
 * forwards the answer to handlePermissionResult, which matches the code. On a grant it reruns the
 * same action; on a refusal it calls onPermissionDenied.
 */
package com.sina.mail.list.controller.imagebrowser

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * The codes 3, 2 and 4 are distinct, so a pending answer can be traced back to the action that
 * asked for it.
 */
private const val REQUEST_SAVE = 3

private val SAVE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun requestSavePermission(activity: ImageBrowseActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *SAVE_PERMISSIONS)) {
        activity.saveImage()
    } else {
        ActivityCompat.requestPermissions(activity, SAVE_PERMISSIONS, REQUEST_SAVE)
    }
}

private const val REQUEST_DOWNLOAD = 2

private val DOWNLOAD_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun requestDownloadPermission(activity: ImageBrowseActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *DOWNLOAD_PERMISSIONS)) {
        activity.downloadOriginal()
    } else {
        ActivityCompat.requestPermissions(activity, DOWNLOAD_PERMISSIONS, REQUEST_DOWNLOAD)
    }
}

private const val REQUEST_SHARE = 4

private val SHARE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun requestSharePermission(activity: ImageBrowseActivity) {
    if (PermissionUtils.hasSelfPermissions(activity, *SHARE_PERMISSIONS)) {
        activity.shareImage()
    } else {
        ActivityCompat.requestPermissions(activity, SHARE_PERMISSIONS, REQUEST_SHARE)
    }
}

/**
 * Overloads the AlbumDetailActivity version in the same package; the activity's type decides which
 * one runs. Unknown codes do nothing. For example, a grant for code 2 calls downloadOriginal,
 * while a refusal calls onPermissionDenied.
 */
fun handlePermissionResult(activity: ImageBrowseActivity,
    requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_SAVE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.saveImage()
        } else {
            activity.onPermissionDenied()
        }
    } else if (requestCode == REQUEST_DOWNLOAD) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.downloadOriginal()
        } else {
            activity.onPermissionDenied()
        }
    } else if (requestCode == REQUEST_SHARE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.shareImage()
        } else {
            activity.onPermissionDenied()
        }
    }
}
