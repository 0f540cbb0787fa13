/*
 * The request starts only once the task is marked waiting. markWaiting wraps the work in a
 * cancellable runnable, keeps it in activeTask and hands it to the shared executor. On that thread
 * it checks the account, reads the access token, calls getFiles and passes the url list to
 * publishResult. Any exception, including the NOT_LOGIN one, goes to handleError instead of a
 * result.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.DownloadAttResp

/**
 * Fetches the download urls of attachments (comma-separated attachment uuids) of one slist. The
 * account name and the e-mail are carried along for whoever shows the result.
 */
class FetchListTransaction(
    private val gdAccount: Folder,
    private val slistId: String,
    private val attIds: String,
    val email: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<List<DownloadAttResp>>(TaskKey("FetchListAT", attIds), gdAccount, delegate, 4, keepAlive, true) {

    /**
     * Read from the folder on each access, so it follows the folder's current name2.
     */
    val accountName: String
        get() = gdAccount.name2

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // An unsaved account has no token to query, so it fails here before any
                    // network call.
                    if (gdAccount.isUnsaved) {
                        throw SlistException.generate(SlistException.NOT_LOGIN)
                    }
                    val accessToken = queryAccountDefault().accessToken
                    val urls = ApiManager.slistApi.getFiles(accessToken, slistId, attIds).execute().requireData()
                    publishResult(urls)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
