/*
 * Turns a slist into plain text and posts it as a successful "parseText" TypedTagEvent keyed by
 * slistId. register first checks the stored slist and, depending on its status, starts a sync (or
 * a detail sync for unsaved accounts) or builds the text at once. While a sync runs, the task
 * listens on EventBus for upload results tagged with slistId. A success leads to buildParsedText
 * and a failure to publishFailure, and both end in release, which unsubscribes before handing off
 * to ManagedTask.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.task.ManagedTask
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.pojo.TempUploadResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.executor.FileUploadExecutor
import com.sina.mail.list.utils.AttachmentFiles
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlistTextParseTransaction(
        private val account: Folder,
        private val slistId: String): ManagedTask(true, slistId){

    override fun register(): Boolean {
        if(!super.register()){
            return false
        }
        EventBus.getDefault().register(this)
        if(account.isUnsaved){
            SlistSyncTask.syncSlistDetail(account, slistId)
        }else{
            // If the slist is missing, the failure is posted and `run { true }` turns the Unit
            // result into register's true return.
            val slist = SlistStore.findSlist(slistId, account.id)
                    ?: return publishFailure(SlistApp.getInstance().getString(R.string.slist_has_not_been_saved)).run { true }
            // status 6: deleted
            if(slist.status == 6){
                return publishFailure(SlistApp.getInstance().getString(R.string.slist_has_deleted)).run { true }
            }

            // The status is read after retreatStatus, so the when below sees the value it leaves.
            slist.retreatStatus()

            // 3, 5, 0 need a full sync, 1 only its items
            when(slist.status){
                // For example, status 5 runs a full sync and status 1 syncs only the items. Any
                // other status that is not 6 builds the text at once with no URLs.
                3, 5, 0 -> {
                    SlistSyncTask.syncSlist(account, slistId)
                }
                1 ->{
                    SlistSyncTask.syncSlistItems(account, slistId)
                }
                else -> {
                    buildParsedText(null)
                }
            }
        }
        return true
    }

    /**
     * A LinkedHashMap keeps lines in insertion order with the title first. A repeated key replaces
     * the earlier value but keeps its position. So two elements with the same attUuid give one
     * line, and an upload result whose key equals an attUuid replaces that attachment text in
     * place. Keys not yet present are added at the end.
     */
    private fun buildParsedText(parsedUrls: List<FileUploadExecutor.UploadResult<TempUploadResp>>?){
        val slist = SlistStore.findSlist(slistId, account.id)!!
        val elems = SlistStore.listElements(slistId)
        val resultLineMap = LinkedHashMap<String, String>()

        resultLineMap["title"] = "[${slist.subject}]"

        for (ele in elems) {
            when {
                // type 1 elements are skipped, type 3 are check items
                ele.type == 1 -> Unit
                ele.type == 3 -> {
                    // A checked item "Milk" becomes "[v] Milk" and an unchecked one becomes "[  ]
                    // Milk".
                    resultLineMap[ele.uuid] = "${if (ele.isChecked) "[v] " else "[  ] "}${ele.plain}"
                }
                ele.attUuid.isNotEmpty() -> {
                    resultLineMap[ele.attUuid] = AttachmentFiles.getAttachmentText(ele)
                }
                else -> {
                    // Elements with empty plain text add no line.
                    if (ele.plain.isNotEmpty()) resultLineMap[ele.uuid] = ele.plain
                }
            }
        }

        if(!parsedUrls.isNullOrEmpty()){
            for (urlResult in parsedUrls) {
                if(urlResult.success && urlResult.body!=null){
                    // Results that failed, have no body or have no url are skipped.
                    resultLineMap[urlResult.key] = urlResult.body.url ?: continue
                }
            }
        }

        // For example, a subject "Trip" with one checked item "Milk" gives "[Trip]\n[v] Milk".
        val fullText = resultLineMap.values.joinToString("\n")

        EventBus.getDefault().post(TypedTagEvent<String>("parseText", slistId, true, fullText))

        release(true)
    }

    /**
     * A null message is posted as an empty string, and the task is released as failed.
     */
    private fun publishFailure(msg: String?){
        EventBus.getDefault().post(TypedTagEvent<String>("parseText", slistId, false, msg ?: ""))
        release(false)
    }

    override fun release(success: Boolean) {
        EventBus.getDefault().run {
            if(isRegistered(this@SlistTextParseTransaction)){
                unregister(this@SlistTextParseTransaction)
            }
        }
        super.release(success)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadAttEvent(event: ResultEvent) {
        // Events for other slists are ignored, so the task keeps waiting.
        if (event.tag != slistId) return

        when (event.type) {
            "uploadSlistAtt" -> {
                if (event.success){
                    buildParsedText(null)
                }else{
                    publishFailure(event.data as? String)
                }
            }
            "uploadSlist" -> {
                if (event.success){
                    buildParsedText(null)
                }else{
                    publishFailure(event.data as? String)
                }
            }
            "tempUploadSlistAtt" -> {
                if (event.success){
                    // Only this branch passes upload results to buildParsedText, so their URLs can
                    // replace or add lines.
                    val urlList = event.data as List<FileUploadExecutor.UploadResult<TempUploadResp>>
                    buildParsedText(urlList)
                }else{
                    publishFailure(event.data as? String)
                }
            }
        }
    }

}
