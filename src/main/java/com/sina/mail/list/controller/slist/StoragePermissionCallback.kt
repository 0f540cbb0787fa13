/*
 * A deferred share action that runs when storage permission is granted. It holds the fragment
 * weakly, so if the fragment has been collected, grant does nothing.
 */
package com.sina.mail.list.controller.slist

import com.sina.mail.list.model.entity.ThreadSummary
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class StoragePermissionCallback(
        target: SlistListFragment,
        private val slist: ThreadSummary
) : GrantableRequest {

    private val weakTarget = WeakReference(target)

    override fun grant() {
        weakTarget.get()?.shareSlist(slist) ?: return
    }
}
