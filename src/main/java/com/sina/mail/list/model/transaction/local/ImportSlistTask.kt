/*
 * Stores parsed subjects and lists in an account. importSlist first rewrites ids in place in
 * assignNewUuids, then buildImportResult saves each subject and list and collects those that were
 * stored into a SubjectSlistBundle. markWaiting runs importSlist on the shared executor and
 * publishes the bundle, while ImportShareTask calls importSlist directly. The ImportData objects
 * passed in are changed in place.
 */
package com.sina.mail.list.model.transaction.local

import android.support.annotation.WorkerThread
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SubjectResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.utils.AttachmentUtils
import com.sina.mail.list.utils.UuidGenerator
import org.apache.commons.io.FileExistsException
import java.io.File
import java.io.FileNotFoundException

class ImportSlistTask(private val parseResult: TransactionController.ImportData, private val _account:Folder, delegate: TaskCallback?, flag:Boolean)
    : AccountTask<TransactionController.SubjectSlistBundle>(TaskKey("ImportAT", ""), _account, delegate, 16, flag, true) {
    // result subjects:List<Mailbox>,slists:List<ThreadSummary>
    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val result = importSlist()
                    publishResult(result)
                } catch (e: Exception) {
                    handleError(e)
                }

            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    @WorkerThread
    @Throws(FileNotFoundException::class, FileExistsException::class)
    fun importSlist(): TransactionController.SubjectSlistBundle {
        val subjectList=parseResult.subjects
        val slistList=parseResult.slists

        // Ids must be rewritten before the save, because the save reads uuid, tagId and pUuid from
        // the same objects. A copy failure thrown here stops the import before anything is saved.
        assignNewUuids(subjectList,slistList,parseResult.imgs,parseResult.flag)
        return buildImportResult(subjectList,slistList, parseResult.flag, _account.id)
    }
    /**
     * changes maps each old id to its new id across subjects, lists and items, so that later
     * references can be remapped. Every subject except "inbox" is renamed. When isFull is false
     * the method stops after the subjects, and lists, items and attachments keep their ids.
     */
    @Throws(FileNotFoundException::class, FileExistsException::class)
    private fun assignNewUuids(subjectList:List<SubjectResp>,slistList:List<SlistItemsResp>,imgs:Map<String,File>,isFull:Boolean){//uuids <- ids
        val changes= mutableMapOf<String,String>()
        //subject newuuid
        subjectList.forEach {
            // "inbox" keeps its id, so lists that point to it still resolve to the same subject.
            if(it.tagId!="inbox") {
                UuidGenerator.generate().let { newUuid ->
                    changes[it.tagId] = newUuid
                    it.tagId = newUuid
                }
            }
        }
        if(!isFull)
            return
        //slist  rootResp newuuid
        slistList.forEach {
            UuidGenerator.generate().let { newUuid ->
                changes[it.uuid] = newUuid
                it.uuid =newUuid
            }
            // A list whose tag matches a subject renamed in this import follows the new id. Any
            // other tag, including "inbox" or a subject that is not in the import, becomes
            // "inbox". For example, tag "t1" renamed to "n1" becomes "n1", and an unknown tag "x"
            // becomes "inbox".
            if(changes[it.tagId].isNullOrEmpty())
                it.tagId="inbox"
            else
                it.tagId=changes[it.tagId]!!

            //every item newuuid,newPuuid
            it.items.forEach {unit ->
                unit.rootUuid=it.uuid
                // An item of type 1 takes the list's new uuid and an empty parent. Every other
                // item gets a fresh uuid and looks up its parent in changes.
                if(unit.type==1) {
                    unit.uuid = it.uuid
                    unit.pUuid = ""
                } else {
                    UuidGenerator.generate().let { newuuid ->
                        changes[unit.uuid] = newuuid
                        unit.uuid=newuuid
                    }
                    var newPuuid = changes[unit.pUuid]
                    // A parent is found only if it was renamed earlier in the loop. If item B with
                    // parent "a" comes before item "a", B's parent becomes the list uuid.
                    if(newPuuid==null) newPuuid=it.uuid
                    unit.pUuid = newPuuid
                }

                val attUuid=unit.attUuid
                // An attachment is renamed and copied only when its uuid is a key in imgs;
                // otherwise attUuid and attName stay as they were. For example, a PNG gets the
                // name <newUuid>.png and is copied into the new list's attachment directory.
                if (!attUuid.isNullOrEmpty()) {
                    val imgFile =imgs[attUuid]
                    if(imgFile!=null) {
                        val newAttUuid=UuidGenerator.generate()
                        val newAttName=newAttUuid+"."+imgFile.extension
                        unit.attUuid=newAttUuid
                        unit.attName=newAttName
                        FileHelper.copyFile(imgFile.absolutePath,AttachmentUtils.attachmentDirPath(it.uuid)+File.separator+newAttName)
                    }
                }
            }
        }
    }

    /**
     * Each save is wrapped on its own, so a failing subject or list is logged and left out. The
     * returned bundle can hold fewer entries than the input, with no error reported.
     */
    private fun buildImportResult(subjectList: List<SubjectResp>, slistList: List<SlistItemsResp>, isFull: Boolean, accountId:Long): TransactionController.SubjectSlistBundle {
        val subjects= mutableListOf<Mailbox>()
        val listList= mutableListOf<ThreadSummary>()
        subjectList.forEach {unit->
            try {
                val subject=SubjectRepository.resolveRemoteSubject(unit)
                subjects.add(subject)
            } catch (e: Exception) {
                AppLogger.getInstance().logError("IMPORT", e)
            }
        }
        slistList.forEach {
            try {
                val slist = SlistStore.saveSlistInTransaction(it, isFull, accountId)
                listList.add(slist)
            } catch (e: Exception) {
                AppLogger.getInstance().logError("IMPORT", e)
            }
        }
        return TransactionController.SubjectSlistBundle(subjects, listList)
    }
}
