/*
 * Defers importFromUri(uri) until the storage permission is granted. The activity is held weakly,
 * so a grant after it has been collected does nothing.
 */
package com.sina.mail.list.controller.importslist

import android.net.Uri
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class UriPermissionRequest constructor(target: ImportActivity,
                                                private val uri: Uri) : GrantableRequest {
    private val activityRef = WeakReference<ImportActivity>(target)
    override fun grant() {
        activityRef.get()?.importFromUri(uri) ?: return
    }
}
