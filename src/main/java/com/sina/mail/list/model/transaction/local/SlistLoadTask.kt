/*
 * Loads one list by uuid for an account and reports the outcome once on the EventBus as a
 * SlistResultEvent. register subscribes to the bus before starting the load, so events posted by
 * that load can reach it. It then starts a local load, or a flagged sync directly when reload is
 * set. onLocalEvent and onRemoteEvent filter by event type and uuid. A non-empty ThreadSummary
 * from either ends the task with success, and every outcome path calls release, which unregisters
 * from the bus.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.task.ManagedTask
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.transaction.sync.SyncSlistCmd
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlistLoadTask(private val account: Folder, private val uuid: String, private val reload : Boolean) :
    ManagedTask(true, account.id.toString()) {

    /**
     * Set once a non-empty summary is posted; both handlers then return early, so at most one
     * success is posted per task.
     */
    private var slistLoaded = false

    override fun register(): Boolean {
        // If the base class refuses registration, no bus subscription or load is started.
        if (!super.register())
            return false

        EventBus.getDefault().register(this)

        if (!reload) {
            TransactionController.loadSlist(uuid, account)
        }else{
            SlistSyncTask.syncSlistFlagged(account, uuid, true)
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event:TagEvent){
        if (slistLoaded || event.type != "localSlistLoad" || event.tag != uuid)
            return

        if (event.isSuccess){
            val summary = event.data
            // An empty or missing local list is not an error: it starts a sync with the flag
            // false, and the task keeps waiting for the remote event.
            if (summary is ThreadSummary && summary.elements.isNotEmpty()) {
                slistLoaded = true
                // The local copy is enough, so any pending sync of this uuid on the account's sync
                // command is cancelled.
                val cmd = SyncSlistCmd.findByAccountId(account.id)
                cmd?.cancelSlist(uuid)
                postSlistLoaded(summary)
            } else {
                SlistSyncTask.syncSlistFlagged(account, uuid, false)
            }
        }else{
            // A message exists only when the payload is an Exception; any other payload gives
            // null, which postLoadError replaces with a fixed fallback text.
            postLoadError((event.data as? Exception)?.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteEvent(event: ResultEvent){
        if (slistLoaded || event.type != "downloadSlist" || event.tag != uuid)
            return

        // Unlike the local path, an empty remote summary counts as a failure and does not trigger
        // another fetch.
        if (event.isSuccess && event.data is ThreadSummary && event.data.elements.isNotEmpty()) {
            slistLoaded = true
            postSlistLoaded(event.data)
        }else{
            postLoadError((event.data as? Exception)?.message)
        }
    }

    private fun postSlistLoaded(summary : ThreadSummary){
        EventBus.getDefault().post(SlistResultEvent(uuid, true, summary.clone()))
        release(true)
    }

    private fun postLoadError(msg : String?){
        EventBus.getDefault().post(SlistResultEvent(uuid, false, msg?: "清单加载失败"))
        release(false)
    }

    override fun release(result: Boolean) {
        // The check keeps unregister from running on a subscriber the bus does not hold.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.release(result)
    }

    /**
     * On success the payload is a clone of the ThreadSummary; on failure it is the error message
     * string.
     */
    class SlistResultEvent(val uuid : String, val success : Boolean, val payload : Any?) {
        val isSuccess: Boolean
            get() = success
    }
}
