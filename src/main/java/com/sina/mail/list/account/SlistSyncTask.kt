/*
 * Starts each slist sync operation (account refresh, slist download and upload, item upload, temp
 * file upload, attachment download and batch delete) as a transaction owned by this shared
 * manager, then reports each finished operation on the default EventBus. Both completion and
 * failure dispatch on the operation's identifier name and map it to a ResultEvent action name,
 * passing along the identifier's feature. On success, downloads, refresh, delete and temp upload
 * attach the operation result, while the two upload actions send only the flag. Failures send a
 * message instead, unless the base manager says it has already handled them.
 */
package com.sina.mail.list.account

import com.sina.lib.common.async.AsyncOperation
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.transaction.sync.DeleteSlistsTransaction
import com.sina.mail.list.model.transaction.sync.DownloadAttachmentTransaction
import com.sina.mail.list.model.transaction.sync.DownloadSlistTransaction
import com.sina.mail.list.model.transaction.sync.RefreshLocalSlistsTransaction
import com.sina.mail.list.model.transaction.sync.TempUploadFileTransaction
import com.sina.mail.list.model.transaction.sync.UploadSlistAttTask
import com.sina.mail.list.model.transaction.sync.UploadSlistTask
import org.greenrobot.eventbus.EventBus

/**
 * description: Slist相关操作
 */
internal object SlistSyncTask : TaskManager<ThreadSummary>(){

    fun syncAccount(account: Folder) {
        // The final true argument is passed the same way to every transaction started here.
        startTask(RefreshLocalSlistsTransaction(account, this, true))
    }

    /**
     * 同步Slist,并设置标签星标
     */
    fun syncSlistFlagged(account: Folder,uuid: String,starred:Boolean ){
        startTask(DownloadSlistTransaction(account,uuid,starred,this,true))
    }

    fun syncSlist(account: Folder,uuid: String){
        startTask(UploadSlistTask(account,uuid,this,true))
    }

    /**
     * 同步本地没有同步到服务器的item
     */
    fun syncSlistItems(account: Folder,uuid: String){
        startTask(UploadSlistAttTask(account,uuid,this,true))
    }

    /**
     * 同步本地没有同步到服务器的item 的呈现内容信息
     */
    fun syncSlistDetail(account: Folder,uuid: String){
        startTask(TempUploadFileTransaction(account,uuid,this,true))
    }

    /**
     * 删除多个Slist
     */
    fun deleteSlists(account: Folder,slists:List<ThreadSummary>){
        // The feature is the account id as text, so the deleteSlist events posted below carry that
        // id, and the name matches the SlistMultiDeleteAT branch.
        val key = TaskKey("SlistMultiDeleteAT",account.id.toString())
        startTask(DeleteSlistsTransaction(key,slists,account,this,true))
    }

    /**
     * 下载外链数据
     */
    fun syncSlistAttachment(account: Folder,slistId: String,attId:String? = null){
        // attId defaults to null when the caller does not name a single item.
        startTask(DownloadAttachmentTransaction(account,slistId,attId,this,true))
    }

    /**
     * Cancels every running sync task of one slist (all tasks keyed by its uuid).
     */
    fun cancelSlistTask(uuid: String) {
        cancelByTag(uuid)
    }

    override fun onComplete(at: AsyncOperation<*>) {
        // The base class always runs first; names that match no branch post nothing.
        super.onComplete(at)
        when(at.identifier.name){
            "DownloadSlistAT" -> {
                EventBus.getDefault().post(ResultEvent("downloadSlist",at.identifier.feature,true,at.result))
            }
            "DownloadSlistAttAt" ->{
                EventBus.getDefault().post(ResultEvent("downloadAtt",at.identifier.feature,true,at.result))
            }
            "RefreshLocalSlistsAT" -> {
                EventBus.getDefault().post(ResultEvent("refreshLocalSlistList",at.identifier.feature,true,at.result))
            }
            "UploadSlistAT" -> {
                EventBus.getDefault().post(ResultEvent("uploadSlist",at.identifier.feature,true))
            }
            "UploadSlistAttAT" -> {
                EventBus.getDefault().post(ResultEvent("uploadSlistAtt",at.identifier.feature,true))
            }
            "SlistMultiDeleteAT" -> {
                EventBus.getDefault().post(ResultEvent("deleteSlist", at.identifier.feature, true, at.result))
            }
            "TempUploadFileAT" ->{
                EventBus.getDefault().post(ResultEvent("tempUploadSlistAtt", at.identifier.feature, true, at.result))
            }
        }
    }

    override fun onFailure(at: AsyncOperation<*>,e: Exception?): Boolean {
        // A true result from the base manager means the failure was already dealt with, so no
        // event is posted for it.
        if (super.onFailure(at,e)) return true
        //code为0的SlistException不带错误信息
        val msg = if(e is SlistException && e.code == 0) null else e?.message
        when(at.identifier.name){
            "DownloadSlistAT" -> {
                EventBus.getDefault().post(ResultEvent("downloadSlist",at.identifier.feature,false,msg))
            }
            "DownloadSlistAttAt" ->{
                EventBus.getDefault().post(ResultEvent("downloadAtt",at.identifier.feature,false,msg))
            }
            "RefreshLocalSlistsAT" -> {
                EventBus.getDefault().post(ResultEvent("refreshLocalSlistList",at.identifier.feature,false,msg))
            }
            "UploadSlistAT" -> {
                EventBus.getDefault().post(ResultEvent("uploadSlist",at.identifier.feature,false,msg))
            }
            "UploadSlistAttAT" -> {
                EventBus.getDefault().post(ResultEvent("uploadSlistAtt",at.identifier.feature,false,msg))
            }
            "SlistMultiDeleteAT" -> {
                EventBus.getDefault().post(ResultEvent("deleteSlist", at.identifier.feature, false, msg))
            }
            "TempUploadFileAT" ->{
                EventBus.getDefault().post(ResultEvent("tempUploadSlistAtt", at.identifier.feature, false, msg))
            }
        }
        // Every failure that gets this far is reported as handled, including names that matched no
        // branch.
        return true
    }
}
