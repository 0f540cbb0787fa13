package com.sina.mail.list.controller.importslist

import permissions.dispatcher.a_2
import java.lang.ref.WeakReference

internal class ShareIdPermissionRequest constructor(target: ImportActivity,
                                                    private val shareId: String) : a_2 {
    /**
     * Held weakly so a pending permission request does not keep a destroyed activity alive.
     */
    private val activityRef = WeakReference<ImportActivity>(target)
    override fun a() {
        // Does nothing if the activity has already been collected.
        activityRef.get()?.importShare(shareId) ?: return
    }

}
