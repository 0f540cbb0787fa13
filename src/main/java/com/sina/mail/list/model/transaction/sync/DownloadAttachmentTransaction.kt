/*
 * Fetches the attachment files of one slist and saves them under that slist's attachment
 * directory, either every element still missing on disk or one named attachment. It gathers the
 * needed attachment uuids from SlistStore into a comma-separated string and asks the server for
 * their download info in one getFiles call. It then builds a DownloadRequest for each returned
 * entry and runs them together through FileDownloadExecutor. While building requests it rewrites
 * each matching element's name and attName to the extension the server reports. The executor's
 * results are published; an unsaved account or any exception goes to handleError.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.DownloadAttResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor.DownloadRequest
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor.DownloadResult
import com.sina.mail.list.utils.AttachmentFiles
import com.sina.mail.list.utils.KeyUtils
import java.io.File

class DownloadAttachmentTransaction(
        private val gdAccount: Folder,
        private val slistId: String,
        private val attId: String?,
        delegate: TaskCallback, autoRegister: Boolean)
    : AccountTask<List<DownloadResult>>(
        TaskKey("DownloadSlistAttAt", KeyUtils.args(slistId, attId)),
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

                    // Local 部分
                    val localAtts = StringBuilder()
                    // A null or empty attId means every element of the slist whose file is not
                    // yet on disk; otherwise only the named element.
                    if (attId.isNullOrEmpty()) {
                        // 下载对应slist下所有附件
                        val elements = SlistStore.listElements(slistId)
                        for (att in elements) {
                            // Elements with an empty attUuid are skipped; each kept uuid is
                            // followed by a comma.
                            if (att.attUuid.isNotEmpty() && !AttachmentFiles.attachmentFile(att).exists()) {
                                localAtts.append(att.attUuid).append(",")
                            }
                        }
                    } else {
                        // 下载对应slist 指定attachment
                        val attEle = SlistStore.findElementByAttId(slistId, attId)
                        // An unknown attId is an error, while a named attachment already on disk
                        // yields an empty result.
                        if (attEle == null) {
                            throw SlistException.create(1, "att ele not exist")
                        } else if (!AttachmentFiles.attachmentFile(attEle).exists()) {
                            localAtts.append(attEle.attUuid)
                        }
                    }

                    // Remote 部分
                    val result = mutableListOf<DownloadResult>()
                    // When there is nothing to fetch, for example because every file already
                    // exists, no request is made and an empty list is published.
                    if (localAtts.isNotEmpty()) {
                        // Only the all-elements branch adds commas, so this drops the trailing
                        // one: "a,b," becomes "a,b".
                        if (localAtts.contains(",")) {
                            localAtts.deleteCharAt(localAtts.length - 1)
                        }

                        val accessToken = queryAccountDefault().accessToken
                        val downloadAtts: List<DownloadAttResp> = ApiManager.slistApi.getFiles(accessToken, null, localAtts.toString())
                                .execute().requireData()
                        val request = ArrayList<DownloadRequest>()

                        for (d in downloadAtts) {
                            // Only the extension: "report.pdf" gives "pdf"; a name without a dot,
                            // or a null name, gives "".
                            var ext: String = d.name?.substringAfterLast(".", "") ?: ""
                            val fileName: String = "${d.attId}${if (ext.isNotEmpty()) ".$ext" else ""}"
                            // Each request is keyed "slistId,attId" and saved as attId plus the
                            // extension, e.g. attId 42 with name "report.pdf" gives "42.pdf". A
                            // null url makes !! throw, which reaches handleError and fails the
                            // whole task.
                            request.add(DownloadRequest("$slistId,${d.attId}", d.url!!, fileName))


                            val element = SlistStore.findElementByAttId(slistId, d.attId!!)
                            if (element != null) {
                                var dirty = false
                                // The element's name field is set to the bare extension, not to
                                // the server file name.
                                if (element.name != ext) {
                                    element.name = ext
                                    dirty = true
                                }
                                // attName keeps its base and takes the server extension:
                                // "scan.jpeg" with ext "png" becomes "scan.png", a name without a
                                // dot such as "scan" also becomes "scan.png", and an empty ext
                                // strips the extension.
                                if (element.attName.substringAfterLast(".", "") != ext) {
                                    element.attName = element.attName.substringBeforeLast(".") + if (ext.isNotEmpty()) ".$ext" else ""
                                    dirty = true
                                }

                                // The store is written only when one of the two fields differed.
                                if (dirty) {
                                    SlistStore.updateElement(element)
                                }
                            }
                        }
                        result.addAll(FileDownloadExecutor(File(AttachmentFiles.attachmentDir(slistId)), request).execute())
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
