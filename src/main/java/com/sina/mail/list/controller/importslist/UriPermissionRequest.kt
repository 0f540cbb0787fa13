package com.sina.mail.list.controller.importslist

import android.net.Uri
import permissions.dispatcher.a_2
import java.lang.ref.WeakReference

internal class UriPermissionRequest constructor(target: ImportActivity,
                                                private val uri: Uri) : a_2 {
    /**
     * Held weakly so a pending permission request does not keep a destroyed activity alive.
     */
    private val activityRef = WeakReference<ImportActivity>(target)
    override fun a() {
        // Does nothing if the activity has already been collected.
        activityRef.get()?.importFromUri(uri) ?: return
    }
}
