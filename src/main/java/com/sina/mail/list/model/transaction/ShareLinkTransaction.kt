/*
 * Gets a share link, as a URL or a QR code depending on useQr, for a slist (type 0) or a slist
 * attachment (type 1). The task is keyed by uuid. register checks the stored slist and either asks
 * AttachmentShareController for the link at once, or first syncs the slist and waits on EventBus
 * for the matching "uploadSlist" ResultEvent. Failures post a TypedTagEvent tagged with uuid.
 * Every path ends in release, which unsubscribes from EventBus before handing off to ManagedTask.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.task.ManagedTask
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.account.AttachmentShareController
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.slist.SlistStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareLinkTransaction(private val account: Folder,
                           private val uuid: String,
                           private val type: Byte,
                           private val useQr:Boolean,
                           private val skipSync: Boolean
): ManagedTask(true, uuid){
    /**
     * Any type other than 0 or 1 fails at construction, so the when in register needs no else
     * branch.
     */
    init {
        // 0: slist, 1: slist attachment
        if(type!= 0.toByte() && type != 1.toByte()){
            throw IllegalArgumentException("wrong id type")
        }
    }

    override fun register(): Boolean {
        // If the base registration is refused, the task never subscribes to EventBus and does
        // nothing.
        if (!super.register()) {
            return false
        }
        // The task subscribes before any sync starts, so an upload result that arrives later can
        // still reach onUploadEvent.
        EventBus.getDefault().register(this)

        when(type){
            0.toByte() ->{
                val slist = SlistStore.findSlist(uuid, account.id)
                if(slist == null){
                    publishMessage(SlistApp.getInstance().getString(R.string.slist_has_not_been_saved))
                    release(false)
                    // The task returns true because it did register; it has already posted its
                    // message and released itself as failed.
                    return true
                }
                // status 6: deleted
                if(slist.status == 6){
                    publishMessage(SlistApp.getInstance().getString(R.string.slist_has_deleted))
                    release(false)
                    return true
                }
                // The status is read after retreatStatus, so the checks below see the value it
                // leaves.
                slist.retreatStatus()

                // For example, status 3 with skipSync false starts a sync and waits. Status 3 with
                // skipSync true, or status 1, asks for the link directly.
                if((slist.status == 0 || slist.status == 3 || slist.status == 5) && !skipSync){
                    SlistSyncTask.syncSlist(account, uuid)
                }else{
                    AttachmentShareController.requestShareLink(account, uuid, type, useQr)
                    // Released at once because requestShareLink posts its own result. Only the
                    // sync branch waits for an upload event.
                    release(true)
                }

            }
            1.toByte() ->{
                AttachmentShareController.requestShareLink(account, uuid, type, useQr)
                release(true)
            }
        }
        return true
    }

    /**
     * The event tag follows useQr ("shareQR" or "shareUrl"), is keyed by uuid and is marked
     * unsuccessful.
     */
    private fun publishMessage(msg: String){
        EventBus.getDefault().post(TypedTagEvent<String>(
                if(useQr) "shareQR" else "shareUrl", uuid, false, msg))
    }

    /**
     * Unregistering is skipped when the task is no longer subscribed, then the base release runs
     * with the same success flag.
     */
    override fun release(success: Boolean) {
        EventBus.getDefault().run {
            if(isRegistered(this@ShareLinkTransaction)){
                unregister(this@ShareLinkTransaction)
            }
        }
        super.release(success)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: ResultEvent) {
        // Only the upload of this slist finishes the task. Uploads of other slists are ignored and
        // the task keeps waiting.
        if (event.type == "uploadSlist" && event.tag == uuid) {
            if(event.success){
                AttachmentShareController.requestShareLink(account, uuid, type, useQr)
            }else{
                publishMessage(SlistApp.getInstance().getString(R.string.slist_update_fail))
            }
            release(event.success)
        }
    }

    companion object
}
