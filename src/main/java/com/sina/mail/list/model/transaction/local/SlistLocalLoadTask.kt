/*
 * Reads one list by uuid from SlistStore on a background executor and publishes it, or null when
 * the account has no such list. The task key carries the uuid, so loads of different lists get
 * different keys.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask

/**
 * 从本地加载清单
 */
class SlistLocalLoadTask(private val uuid: String, private val _account: Folder, delegate: TaskCallback, forWrite : Boolean)
    : AccountTask<ThreadSummary?>(TaskKey("SlistLocalLoadAT", uuid),
    _account, delegate, 16, forWrite, true) {

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val slist: ThreadSummary? = SlistStore.findSlist(uuid, _account.id)
                    // 访问一次以加载清单元素
                    slist?.elements
                    // A missing list is published as a null result, not raised through
                    // handleError.
                    publishResult(slist)
                }catch (e : Exception){
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
