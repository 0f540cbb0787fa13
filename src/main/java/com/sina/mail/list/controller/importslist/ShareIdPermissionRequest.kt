/*
 * Defers importShare(shareId) until the permission is granted. The activity is held weakly, so a
 * grant after it is gone does nothing.
 */
package com.sina.mail.list.controller.importslist

import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class ShareIdPermissionRequest constructor(target: ImportActivity,
                                                    private val shareId: String) : GrantableRequest {
    private val activityRef = WeakReference<ImportActivity>(target)
    override fun grant() {
        activityRef.get()?.importShare(shareId) ?: return
    }

}
