/*
 * Runtime-permission gates for SlistEditActivity. Each entry point runs its action at once when
 * every listed permission is held; otherwise it requests them under its own code.
 * onPermissionsResult then finishes the action, but only if the activity passes it the code and
 * results the system returns.
 */
package com.sina.mail.list.controller.slist

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val cameraRequestCode = 10
/**
 * The camera path also needs storage write, so granting CAMERA alone does not unlock addImage.
 */
private val cameraPermissions = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

private const val storageRequestCode = 11
private val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun SlistEditActivity.showCameraWithCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *cameraPermissions)) {
        addImage()
    } else {
        ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode)
    }
}

fun SlistEditActivity.saveWithCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        startMaking()
    } else {
        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode)
    }
}

/**
 * Codes other than the two here are ignored; a denied request shows the missing-permission notice.
 */
fun SlistEditActivity.onPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // verifyPermissions passes only when every result is granted, so one denial out of the two
    // camera permissions takes the denied path.
    if (requestCode == cameraRequestCode) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            addImage()
        } else {
            onCameraPermissionDenied()
        }
    } else if (requestCode == storageRequestCode) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            startMaking()
        } else {
            onStoragePermissionDenied()
        }
    }
}
