/*
 * Deletes a batch of slists on a background executor and publishes the uuids of those removed.
 * Slists whose isEmpty is true are removed from SlistStore alone. The rest are sent to the server
 * in one deleteLists call, with their uuids joined by commas, and are removed locally only after
 * that call returns. An exception from the store or the request goes to handleError, and no result
 * is published.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask

class DeleteSlistsTransaction(taskKey: TaskKey?, private val slists: List<ThreadSummary>, account: Folder,
                              delegate: TaskCallback, autoRegister: Boolean)
    : AccountTask<List<String>>(taskKey, account, delegate, 1,
        autoRegister, true) {

    override fun markWaiting() {
        super.markWaiting()
        // The runnable is kept in activeTask, which the executor call at the end of markWaiting
        // requires to be non-null.
        activeTask = object : CancellableRunnable() {

            override fun run() {
                try {
                    val result = ArrayList<String>()

                    // 纯本地删除, 2步走
                    val deletedRemote = ArrayList<ThreadSummary>()
                    for (slist in slists) {
                        if (slist.isEmpty) {
                            // 删除, 2步走
                            SlistStore.deleteSlist(slist)
                            result.add(slist.uuid)
                        } else {
                            deletedRemote.add(slist)
                        }
                    }

                    // Non-empty slists are deleted only when listener is set; otherwise they stay
                    // in the store and their uuids are left out of the result.
                    if (deletedRemote.isNotEmpty() && listener != null) {
                        val uuidPlain = deletedRemote.joinToString(",", transform = { it.uuid })
                        ApiManager.slistApi
                                .deleteLists(queryAccountDefault().accessToken, uuidPlain)
                                .execute()

                        // Local rows are removed only after execute() returns, so an exception
                        // thrown by the request leaves them in place.
                        for (slist in deletedRemote) {
                            SlistStore.deleteSlist(slist)
                            result.add(slist.uuid)
                        }

                    }
                    publishResult(result)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask!!)
    }

    companion object
}
