/*
 * Exports a slist, first downloading its attachments when the account needs it. The task is keyed
 * by slistId. For an unsaved account it exports at once. Otherwise it syncs the attachments and
 * waits on EventBus for the "downloadAtt" ResultEvent for this slist, then exports or posts a
 * failed "exportSlist" TagEvent. Every path ends in release, which unsubscribes before handing off
 * to ManagedTask.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.task.ManagedTask
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.utils.ImageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlistDownloadTransaction(private val account: Folder,
                               private val slistId: String): ManagedTask(true, slistId) {

    override fun register(): Boolean {
        if (!super.register()) {
            return false
        }
        EventBus.getDefault().register(this)
        // Unsaved accounts skip the attachment sync, export at once and release as successful.
        if(account.isUnsaved){
            TransactionController.exportSlist(slistId, account)
            release(true)
        }else {
            SlistSyncTask.syncSlistAttachment(account, slistId)
        }
        return true
    }

    override fun release(success: Boolean) {
        EventBus.getDefault().run {
            if(this.isRegistered(this@SlistDownloadTransaction)){
                this.unregister(this@SlistDownloadTransaction)
            }
        }
        super.release(success)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: ResultEvent) {
        if (event.type == "downloadAtt") {
            val attArgs = ImageUtils.extractArgs(event.tag as String)
            // The event tag is split with ImageUtils.extractArgs. Only events whose first part is
            // this slistId and whose second part is empty finish the task; other "downloadAtt"
            // events keep it waiting.
            if(attArgs[0] == slistId && attArgs[1].isEmpty()) {
                    if (event.success) {
                        TransactionController.exportSlist(slistId, account)
                    } else {
                        // The error text is taken from event.data only when it is a String;
                        // otherwise the event carries null.
                        EventBus.getDefault().post(TagEvent("exportSlist", slistId, false, event.data as? String))
                    }
                    release(event.success)
            }
        }
    }
}
