/*
 * Imports a list that was shared through the server. The runnable rejects unsaved accounts, then
 * fetches the share details for shareId using the default account's access token. The single list
 * it gets back is passed to ImportSlistTask.importSlist with no subjects, no images and flag
 * false. The resulting bundle is published, and any failure, including the account check, goes to
 * handleError.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SubjectResp
import com.sina.mail.list.model.transaction.AccountTask
import java.io.File

class ImportShareTask(private val shareId:String,
                               private val gdAccount: Folder,
                               delegate:TaskCallback,
                               flag:Boolean)
    : AccountTask<TransactionController.SubjectSlistBundle>(TaskKey("ImportAT", ""), gdAccount, delegate, 16, flag, true) {


    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // The check for an unsaved account runs before any network request, so no
                    // request is sent for such an account.
                    if(gdAccount.isUnsaved)
                        throw SlistException.guestPermissionDenied(SlistException.NOT_LOGIN)
                    // execute() runs the request synchronously on this worker thread. If the data
                    // is not a SlistItemsResp, the cast throws and handleError receives the error.
                    val slistItemsResp = ApiManager.slistApi.getShareDetail(queryAccountDefault().accessToken, "YOUR_APP_KEY", shareId).execute().requireData() as SlistItemsResp
                    val subjectList= mutableListOf<SubjectResp>()
                    val slist = listOf(slistItemsResp)
                    val imgs= mapOf<String,File>()
                    // With flag false, assignNewUuids returns after the subject pass, which is
                    // empty here. The list therefore keeps the uuids the server sent, and it is
                    // saved with isFull=false.
                    val result= ImportSlistTask(TransactionController.ImportData(subjectList,slist,imgs,false),gdAccount,null,false).importSlist()

                    publishResult(result)
                } catch (e: Exception) {
                    handleError(e)
                }

            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

}
