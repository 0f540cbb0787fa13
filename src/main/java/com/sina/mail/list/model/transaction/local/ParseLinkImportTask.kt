/*
 * Fetches the details of a shared list by its share id on a background executor and publishes the
 * returned data as the task result. markWaiting first calls the base class, then stores a
 * cancellable runnable in activeTask and submits it to the ATManager executor. An unsaved account
 * fails with NOT_LOGIN before any request is sent, and every exception goes to handleError instead
 * of escaping the worker thread.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.transaction.AccountTask

/**
 * The key's second part is empty, so every instance shares the same key whatever its shareId.
 */
class ParseLinkImportTask(
    private val shareId : String,
    private val gdAccount : Folder,
    delegate: TaskCallback,
    forWrite: Boolean
) : AccountTask<SlistItemsResp>(TaskKey("ParseLinkImportAT", ""), gdAccount, delegate, 16, forWrite, true) {

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    if (gdAccount.isUnsaved()) {
                        throw SlistException.create(SlistException.NOT_LOGIN)
                    }

                    // The request runs synchronously on the worker thread, and any throw from the
                    // call or from requireData ends in handleError.
                    val data = ApiManager.slistApi
                        .getShareDetail(null, "YOUR_APP_KEY", shareId)
                        .execute().requireData()
                    publishResult(data)
                }catch (e : Exception){
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
