/*
 * Uploads the attachments of one slist to the "/1/slist/file/temp" endpoint on a background
 * executor. It loads the slist from SlistStore for the account and rejects a missing slist, or one
 * whose status is 6, with an error built from a string resource. Then it builds one upload request
 * for each element with a non-empty attUuid and runs them all through FileUploadExecutor. A Gson
 * TypeToken makes each response parse as SlResponse<TempUploadResp>. The list of per-file results
 * is published, and any exception goes to handleError.
 */
package com.sina.mail.list.model.transaction.sync

import com.google.gson.reflect.TypeToken
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.pojo.SlResponse
import com.sina.mail.list.model.server.pojo.TempUploadResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.KeyedTransaction
import com.sina.mail.list.model.transaction.executor.FileUploadExecutor
import com.sina.mail.list.model.transaction.executor.FileUploadExecutor.UploadRequest
import com.sina.mail.list.model.transaction.executor.FileUploadExecutor.UploadResult
import com.sina.mail.list.utils.AttachmentUtils

/**
 * The transaction key is built from slistId rather than the account id, so uploads for different
 * slists of the same account get different keys.
 */
class TempUploadFileTransaction(gdAccount: Folder, private val slistId: String, delegate: TaskCallback, ui: Boolean) : AccountTask<List<UploadResult<TempUploadResp>>>(
        KeyedTransaction(TAG, slistId, slistId), gdAccount, delegate, 8, ui, true) {
    private val gdAccount: Folder = gdAccount
    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    if (!gdAccount.isUnsaved) {
                        throw SlistException.fromCode(1)
                    }
                    val slist = SlistStore.findSlist(slistId, gdAccount.id)
                            ?: throw createError(SlistApp.getInstance().getString(R.string.slist_has_not_been_saved))
                    if (slist.status == 6) {
                        throw createError(SlistApp.getInstance().getString(R.string.slist_has_deleted))
                    }
                    // The anonymous TypeToken subclass keeps the generic type available at
                    // runtime, so Gson can parse the nested TempUploadResp.
                    val type = object : TypeToken<SlResponse<TempUploadResp>>() {}
                    val uploadReqList = ArrayList<UploadRequest>()
                    for (element in slist.elements) {
                        // Elements without an attachment uuid are skipped, so the request list can
                        // be shorter than the element list, or empty.
                        if (element.attUuid.isNotEmpty()) {
                            // Each request carries the element's attUuid and sends the file from
                            // AttachmentUtils.toFile under the form field "att-file", with a
                            // client_id parameter.
                            uploadReqList.add(UploadRequest(element.attUuid, "/1/slist/file/temp", mapOf<String, String>("client_id" to "YOUR_CLIENT_ID"), "att-file", AttachmentUtils.toFile(element)))
                        }
                    }
                    val results = FileUploadExecutor(uploadReqList, type).execute()
                    publishResult(results)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    /**
     * Wraps a message in SlistException with code 1, the same code used by the account check
     * above.
     */
    private fun createError(shortMessage: String): SlistException {
        return SlistException.fromCode(1, shortMessage)
    }

    companion object {
        private const val TAG = "TempUploadFileAT"
    }
}
