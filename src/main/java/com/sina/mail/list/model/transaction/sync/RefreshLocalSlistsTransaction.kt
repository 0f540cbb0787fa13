/*
 * Brings the local slist records of one account in line with the server list. It downloads all
 * lists, diffs them by uuid against every local record, including unsent ones, and applies the
 * results through SlistStore. A second pass then moves each record whose subject is not found for
 * the account into the inbox. The records read for that pass are published; any exception,
 * including the one for an unsaved account, goes to handleError.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.ListDiffer
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistListResp
import com.sina.mail.list.model.server.pojo.SlistResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask

class RefreshLocalSlistsTransaction(
        private val gdAccount: Folder,
        delegate: TaskCallback,
        autoRegister: Boolean)
    : AccountTask<List<ThreadSummary>>(
        TaskKey("RefreshLocalSlistsAT", gdAccount.id.toString()),
        gdAccount, delegate, 1,
        autoRegister, true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {

            override fun run() {
                try {
                    if (gdAccount.isUnsaved) {
                        throw SlistException.create(SlistException.NOT_LOGIN)
                    }
                    // Remote 部分
                    val resp: SlistListResp = ApiManager.slistApi.getLists(queryAccountDefault().accessToken).execute().requireData()

                    // Local 部分,无法使用暴力Replace的方式 (status 6 lists included: SyncSlistCmd deletes them on the server)
                    var localSlists: List<ThreadSummary> = SlistStore.listSlists(gdAccount.id, filterUnSendSlist = false)

                    ListDiffer.diff(localSlists, resp.lists.orEmpty(), object : ListDiffer.DiffCallback<ThreadSummary, SlistResp> {
                        override fun keyOfLeft(left: ThreadSummary): String = left.uuid

                        override fun keyOfRight(right: SlistResp): String = right.uuid

                        // A pair counts as changed only when the server version is newer than the
                        // local version.
                        override fun isChanged(leftIndex: Int, left: ThreadSummary, rightIndex: Int, right: SlistResp) =
                                left.version < right.version

                        // Only the record status changes, written through a clone: 3 becomes 4 and
                        // 1 becomes 2. Other statuses are left as they are, and the server's newer
                        // content is not stored here.
                        override fun onChanged(leftIndex: Int, left: ThreadSummary, rightIndex: Int, right: SlistResp) {
                            when (left.status) {
                                3 -> {
                                    val l = left.clone()
                                    l.status = 4

                                    SlistStore.updateSlistRecord(l)
                                }
                                1 -> {
                                    val l = left.clone()
                                    l.status = 2

                                    SlistStore.updateSlistRecord(l)
                                }
                            }
                        }

                        override fun onInserted(index: Int, right: SlistResp) {
                            // 对于新增的直接按收件箱处理
                            SlistStore.createInboxSlist(right, gdAccount.id)
                        }

                        // Local records missing from the server are deleted only when isEmpty is
                        // false; records whose isEmpty is true are kept.
                        override fun onRemoved(index: Int, left: ThreadSummary) {
                            if (!left.isEmpty)
                                SlistStore.deleteSlist(left)
                        }
                    })

                    // 服务器收件箱下面, 本地没有收件箱标签的样本的特殊处理
                    localSlists = SlistStore.listSlists(gdAccount.id, filterUnSendSlist = false)
                    // The loop runs over a fresh read, so it checks the records as the diff left
                    // them.
                    for (slist in localSlists) {
                        // Status 6 records are skipped and keep their subject.
                        if (slist.status == 6) {
                            continue
                        }

                        val subject = SubjectRepository.findSubjectBySid(slist.subjectId, gdAccount.id)
                        // A subjectId with no matching subject for this account moves the record
                        // to the inbox and clears its star; the change is written through a clone.
                        if (subject == null) {
                            // 是收件箱
                            val new = slist.clone()
                            new.subjectId = "inbox"
                            new.starred = false

                            SlistStore.updateSlistRecord(new)
                        }
                    }

                    // This is the list read before the inbox pass; it is not read again after the
                    // updates above.
                    publishResult(localSlists)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask!!)
    }

    companion object
}
