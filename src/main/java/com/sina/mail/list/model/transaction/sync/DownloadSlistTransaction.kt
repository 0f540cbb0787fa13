/*
 * Downloads one slist with its elements from the server, saves it locally and publishes the saved
 * ThreadSummary. Unless force is set, the local record must have status 2 both before and after
 * the getListDetail request; otherwise the task fails with an error that names the status. Any
 * exception, including the one for an unsaved account, goes to handleError.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.KeyedTransaction

/**
 * 下载为插入或者更新本地slist
 *
 */
class DownloadSlistTransaction(
        private val gdAccount: Folder,
        private val uuid: String,
        private val force: Boolean,
        delegate: TaskCallback,
        autoRegister: Boolean
) : AccountTask<ThreadSummary>(
        KeyedTransaction("DownloadSlistAT", uuid, uuid),
        gdAccount, delegate, 4,
        autoRegister, true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {

            override fun run() {
                try {
                    if (gdAccount.isUnsaved) {
                        throw SlistException.create(SlistException.NOT_LOGIN)
                    }

                    var slist = SlistStore.findSlist(uuid, gdAccount.id)
                    // A missing record has a null status, which also fails here unless force is
                    // true; the message then reads "status change to null".
                    if (slist?.status != 2 && !force) {
                        throw buildStatusError(slist?.status)
                    }

                    val accessToken = queryAccountDefault().accessToken

                    // Http 部分
                    val resp: SlistItemsResp = ApiManager.slistApi.getListDetail(accessToken, uuid).execute().requireData()

                    // The record is read again after the request because its status may have
                    // changed while the request ran, and a changed record is then not overwritten
                    // with the downloaded data.
                    slist = SlistStore.findSlist(uuid, gdAccount.id)
                    if (slist?.status != 2 && !force) {
                        throw buildStatusError(slist?.status)
                    }

                    // Local 部分
                    val saved = SlistStore.saveSlistWithElements(resp, gdAccount.id)
                    publishResult(saved)
                } catch (e: Exception) {
                    handleError(e)
                }
            }

            // The error always uses code 0 and carries the status only in its message text.
            private fun buildStatusError(status: Int?): SlistException {
                return SlistException.create(0,
                        "$uuid status change to $status, cannot download")
            }
        }
        ATManager.getInstance().executor.execute(activeTask!!)
    }

    companion object
}
