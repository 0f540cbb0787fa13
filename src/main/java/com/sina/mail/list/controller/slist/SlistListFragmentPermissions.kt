/*
 * Shares a summary only after write-storage permission is held. Without that permission, it stores
 * a pending callback and asks the fragment to request it. The fragment must pass its result to
 * onStoragePermissionResult, which then runs the callback or reports denial, and clears it.
 */
package com.sina.mail.list.controller.slist

import android.Manifest
import com.sina.mail.list.model.entity.ThreadSummary
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private const val storageRequestCode = 12
private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * Only one request can be pending at a time. A second call before the result arrives replaces the
 * first callback.
 */
private var pendingCallback: GrantableRequest? = null

internal fun SlistListFragment.withStoragePermission(slist: ThreadSummary) {
    val hasPermission = PermissionUtils.hasSelfPermissions(this.activity, *storagePermissions)
    if (hasPermission) {
        shareSlist(slist)
    } else {
        pendingCallback = StoragePermissionCallback(this, slist)
        requestPermissions(storagePermissions, storageRequestCode)
    }
}

internal fun SlistListFragment.onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        storageRequestCode -> {
            if (PermissionUtils.verifyPermissions(*grantResults))
                pendingCallback?.grant()
            else onStoragePermissionDenied()
            pendingCallback = null
        }
    }
}
