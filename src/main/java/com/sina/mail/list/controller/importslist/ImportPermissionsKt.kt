/*
 * Gates ImportActivity's URI and share imports behind the external storage write permission. When
 * the permission is already held, the import runs at once. Otherwise a GrantableRequest is parked
 * in a file-level variable and the system prompt is raised with a per-path request code.
 * handlePermissionResult later grants or reports denial, then clears the parked request. Because
 * this state is top-level, each path keeps at most one pending request, and a newer one replaces
 * an older one.
 */
package com.sina.mail.list.controller.importslist

import android.Manifest
import android.net.Uri
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.GrantableRequest

/**
 * Distinct codes let handlePermissionResult match a result to its parked request.
 */
private const val importUriRequest = 7
private const val importShareRequest = 6
private const val importByNameRequest = 5

private val importUriPermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
private val importSharePermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
private val importByNamePermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

private var importUriPermitted: GrantableRequest? = null
private var importSharePermitted: GrantableRequest? = null
private var importByNamePermitted: GrantableRequest? = null

fun ImportActivity.importUriWithPermission(data: Uri) {
    if (PermissionUtils.hasSelfPermissions(this, *importUriPermission)) {
        importFromUri(data)
    } else {
        importUriPermitted = UriPermissionRequest(this, data)
        ActivityCompat.requestPermissions(this, importUriPermission, importUriRequest)
    }
}


fun ImportActivity.importShareWithPermission(id: String) {
    if (PermissionUtils.hasSelfPermissions(this, *importSharePermission)) {
        importShare(id)
    } else {
        importSharePermitted = ShareIdPermissionRequest(this, id)
        ActivityCompat.requestPermissions(this, importSharePermission, importShareRequest)
    }
}

fun ImportActivity.handlePermissionResult(requestCode: Int, permission: IntArray) {
    if (requestCode == importUriRequest) {
        if (PermissionUtils.verifyPermissions(*permission)) {
            importUriPermitted?.grant()
        } else {
            onPermissionDenied()
        }
        // Cleared whether the permission was granted or denied, so a later result cannot replay
        // this request.
        importUriPermitted = null
    } else if (requestCode == importShareRequest) {
        if (PermissionUtils.verifyPermissions(*permission)) {
            importSharePermitted?.grant()
        } else {
            onPermissionDenied()
        }
        importSharePermitted = null
    } else if (requestCode == importByNameRequest) {
        if (PermissionUtils.verifyPermissions(*permission)) {
            importByNamePermitted?.grant()
        } else {
            onPermissionDenied()
        }
        importByNamePermitted = null
    }
}
