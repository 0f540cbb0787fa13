/*
 * Runs one account's slist sync as a chain of EventBus results. register subscribes and starts the
 * subject sync, and a successful "syncSubject" result starts SlistSyncTask.syncAccount. Its
 * "refreshLocalSlistList" result lists the local slists, which are split by status into download,
 * upload and delete work. Each started item's uuid goes into a pending set, and its result event
 * removes it; once all three sets are empty the command releases with success. A failed subject or
 * local-list stage releases with failure, and every release posts "syncSlistListComplete" tagged
 * with the account id.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.task.ManagedTask
import com.sina.lib.common.task.TaskRegistry
import com.sina.lib.common.util.AppLogger
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.account.SubjectSyncTask
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.event.ResultEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The account id string is passed to ManagedTask, so everything this command sends and receives is
 * matched by that id.
 */
class SyncSlistCmd(private val account: Folder) : ManagedTask(true, account.id.toString()) {

    /**
     * The pending sets hold slist uuids whose result events are still awaited, and completion is
     * decided only from these three sets. Being sets, a uuid counts once even if it is added
     * twice.
     */
    private val pendingUploads = mutableSetOf<String>()
    private val pendingDownloads = mutableSetOf<String>()
    private val pendingDeletes = mutableSetOf<String>()

    override fun register(): Boolean {
        // An unsaved account, or a refused super.register(), returns false before subscribing, so
        // no sync starts and release is never reached from here.
        if (account.isUnsaved) return false
        if (!super.register()) {
            AppLogger.getInstance().debug(TAG, "Already running, duplicate execute")
            return false
        }
        AppLogger.getInstance().debug(TAG, "Account(${account.id}) Sync start")

        // Subscribing before the subject sync starts means the handler is already in place when
        // that sync's result event is posted.
        EventBus.getDefault().register(this)
        SubjectSyncTask.syncSubject(account)
        return true
    }

    /**
     * With ThreadMode.MAIN every handler runs on the main thread, so the pending sets are only
     * changed from that one thread. Event types not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResultEvent) {
        when (event.type) {
            "refreshLocalSlistList" -> onLocalSlistsSynced(event)
            "syncSubject" -> onSubjectsSynced(event)
            "uploadSlist" -> onSlistUploaded(event)
            "downloadSlist" -> onSlistDownloaded(event)
            "deleteSlist" -> onSlistsDeleted(event)
        }
    }

    private fun onSubjectsSynced(event: ResultEvent) {
        // Results tagged with another account's id belong to another command and are skipped.
        if (event.tag != account.id.toString()) return

        if (event.success) {
            AppLogger.getInstance().debug(TAG, "Account(${account.id}) Subjects sync success")
            SlistSyncTask.syncAccount(account)
        } else {
            release(false)
        }
    }

    private fun onLocalSlistsSynced(event: ResultEvent) {
        if (event.tag != account.id.toString()) {
            return
        }

        if (event.success) {
            // If data is not a list, the sync ends as a failure. An empty list ends as a success,
            // because there is nothing to sync.
            val localList = event.data as? List<ThreadSummary> ?: run {
                release(false)
                return
            }

            AppLogger.getInstance().debug(TAG, "Account(${account.id}) Local slists sync success, ${localList.size} in db")
            if (localList.isEmpty()) {
                release(true)
                return
            }

            val uploads = mutableListOf<ThreadSummary>()
            val downloads = mutableListOf<ThreadSummary>()
            val deletes = mutableListOf<ThreadSummary>()

            // Sort the local slists by their sync status
            localList.forEach {
                // Status 1 starts an item sync that is not tracked, so it never delays completion,
                // and unlisted statuses are skipped. For example, statuses [1, 1] start two item
                // syncs, leave all three lists empty, and release(true) at once.
                when (it.status) {
                    0, 3, 5 ->
                        uploads.add(it)
                    1 -> SlistSyncTask.syncSlistItems(account, it.uuid)
                    2 -> downloads.add(it)
                    6 -> deletes.add(it)
                }
            }

            if (uploads.isEmpty() && downloads.isEmpty() && deletes.isEmpty()) {
                AppLogger.getInstance().debug(TAG, "Account(${account.id}) No slist need sync")
                release(true)
                return
            }


            if (downloads.isNotEmpty()) {
                AppLogger.getInstance().debug(TAG, "Account(${account.id}) Start download, ${downloads.joinToString(separator = ",", prefix = "(${downloads.size})[", postfix = "]") { it.uuid }}")
                downloads.forEach {
                    this.pendingDownloads.add(it.uuid)
                    SlistSyncTask.syncSlistFlagged(account, it.uuid, false)
                }
            }

            if (uploads.isNotEmpty()) {
                AppLogger.getInstance().debug(TAG, "Account(${account.id}) Start upload slist, ${uploads.joinToString(separator = ",", prefix = "(${uploads.size})[", postfix = "]") { it.uuid }}")
                uploads.forEach {
                    this.pendingUploads.add(it.uuid)
                    SlistSyncTask.syncSlist(account, it.uuid)
                }
            }

            if (deletes.isNotEmpty()) {
                AppLogger.getInstance().debug(TAG, "Account(${account.id}) Start delete slist, ${deletes.joinToString(separator = ",", prefix = "(${deletes.size})[", postfix = "]") { it.uuid }}")
                deletes.forEach {
                    this.pendingDeletes.add(it.uuid)
                }
                // All deletes go out in one batch call, so a single "deleteSlist" result settles
                // the whole delete set.
                SlistSyncTask.deleteSlists(account, deletes)
            }


        } else {
            release(false)
        }
    }

    private fun onSlistDownloaded(event: ResultEvent) {
        // Upload and download results are tagged with the slist uuid. Uuids this command did not
        // start are ignored, and a failed result still counts as done, so with pending {a, b},
        // results for a and then b release(true) after b.
        val sid = event.tag as? String ?: return
        if (pendingDownloads.contains(sid)) {
            pendingDownloads.remove(sid)
            AppLogger.getInstance().debug(TAG, "Account(${account.id}) Download slist($sid) success = ${event.success}, ${pendingDownloads.size} left")
            finishIfDone()
        }
    }

    private fun onSlistUploaded(event: ResultEvent) {
        val sid = event.tag as? String ?: return
        if (pendingUploads.contains(sid)) {
            pendingUploads.remove(sid)
            AppLogger.getInstance().debug(TAG, "Account(${account.id}) Upload slist($sid) success = ${event.success}, ${pendingUploads.size} left")
            finishIfDone()
        }
    }

    private fun onSlistsDeleted(event: ResultEvent) {
        if (event.tag != account.id.toString()) return
        AppLogger.getInstance().debug(TAG, "Account(${account.id}) Delete slists success = ${event.success}")
        // The whole delete set is cleared whatever the outcome, matching the single batch call.
        pendingDeletes.clear()
        finishIfDone()
    }

    private fun finishIfDone() {
        if (isAllDone()) {
            release(true)
        }
    }

    private fun isAllDone()  = pendingDownloads.isEmpty()
            && pendingUploads.isEmpty() && pendingDeletes.isEmpty()

    /**
     * Only slists still waiting on an upload or download are cancelled. The uuid stays in its
     * pending set, so completion still waits for that slist's result event.
     */
    fun cancelSlist(uuid: String) {
        if (pendingUploads.contains(uuid) || pendingDownloads.contains(uuid)) {
            AppLogger.getInstance().debug(TAG, "Account(${account.id}) Cancel slist($uuid) sync")
            SlistSyncTask.cancelSlistTask(uuid)
        }
    }

    override fun release(success: Boolean) {
        // The registration check lets release run even when this command is not subscribed. The
        // completion event is still posted every time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().post(ResultEvent("syncSlistListComplete",
            account.id.toString(), success))
        AppLogger.getInstance().debug(TAG, "Account(${account.id}) End sync, success = $success")
        super.release(success)
    }

    companion object {

        private val TAG = SyncSlistCmd::class.java.simpleName

        /**
         * Returns null when the registry holds no task under this key or holds a task of another
         * type.
         */
        fun findByAccountId(accountId: Long) = TaskRegistry.getInstance().getTask(TaskKey(TAG, accountId.toString())) as? SyncSlistCmd
    }
}
