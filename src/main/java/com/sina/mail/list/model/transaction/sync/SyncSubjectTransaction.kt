/*
 * Syncs an account's subject tags on a background executor. It fetches the server's tags, merges
 * them locally through SubjectRepository.syncSubjects, and then pushes local changes back. Boxes
 * with status 0 or 3 are saved one at a time and marked status 1 with a new update time only when
 * the server accepts the save. Boxes with status 6 are deleted in one call and removed locally
 * only when it succeeds. A failed push is logged and skipped, but an error before the push goes to
 * handleError, and the re-read subject list is published as the result.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask

class SyncSubjectTransaction(gdAccount: Folder, delegate: TaskCallback, ui: Boolean)
    : AccountTask<List<Mailbox>>(TaskKey(TAG, gdAccount.id.toString()), gdAccount, delegate, 1, ui, true) {
    private val gdAccount: Folder = gdAccount
    private var deleteSids: String? = null
    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    if (gdAccount.isUnsaved) {
                        throw SlistException.fromCode(SlistException.NOT_LOGIN)
                    }
                    // The access token from the account's default record is used for every request
                    // in this run.
                    val accessToken = queryAccountDefault().accessToken
                    val slResponse = ApiManager.slistApi.getTags(accessToken).execute()
                    // requireData is called before anything is merged, so a response it rejects
                    // goes straight to handleError and nothing is pushed.
                    val data = slResponse.requireData()
                    val mailboxes = SubjectRepository.syncSubjects(data, account.timeout)
                    val toUpload: MutableList<Mailbox> = ArrayList()
                    val toDelete: MutableList<Mailbox> = ArrayList()
                    for (box in mailboxes) {
                        when (box.status) {
                            0, 3 -> toUpload.add(box)
                            6 -> toDelete.add(box)
                        }
                    }
                    for (box in toUpload) {
                        deleteSids = box.sid
                        // Each save has its own try, so one failed box is logged and the remaining
                        // boxes are still saved. A failed box keeps its old status and is picked
                        // up again on a later sync.
                        try {
                            val resp = ApiManager.slistApi.saveTag(accessToken, box.sid, box.name, box.isUnread).execute()
                            if (resp.isSuccess) {
                                box.status = 1
                                box.updateTime = System.currentTimeMillis()
                                // updateSubject is called only when the server accepts the save.
                                SubjectRepository.updateSubject(box)
                            }
                        } catch (e: Exception) {
                            AppLogger.getInstance().logError(TAG, e)
                        }
                    }
                    deleteSids = null
                    if (!toDelete.isEmpty()) {
                        // joinToString uses its default ", " separator, so sids a and b are sent
                        // as "a, b".
                        val sids = toDelete.joinToString { box -> box.sid }
                        deleteSids = sids
                        try {
                            val resp = ApiManager.slistApi.deleteTag(accessToken, sids).execute()
                            if (resp.isSuccess) {
                                for (box in toDelete) {
                                    SubjectRepository.removeSubject(box)
                                }
                            }
                        } catch (e: Exception) {
                            AppLogger.getInstance().logError(TAG, e)
                        }
                    }
                    deleteSids = null
                    // The list is read back from the repository rather than taken from mailboxes,
                    // so it includes the status updates and removals made above.
                    val result: List<Mailbox> = SubjectRepository.listSubjects(gdAccount.id)
                    publishResult(result)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    companion object {
        private const val TAG = "SyncSubjectAT"
    }

}
