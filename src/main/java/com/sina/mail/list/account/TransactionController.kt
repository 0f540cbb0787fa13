/*
 * Routes local slist, subject, image, import, share and export work to background tasks and
 * republishes each outcome as a TagEvent on EventBus. Each public method builds one task and
 * passes it to startTask with this object as its delegate. None of them returns a result, so
 * callers must subscribe for the event instead. When a task ends, onComplete or onFailure maps the
 * task's identifier name to an event tag, so a pair such as SlistLocalSaveAT and localSlistSave
 * must stay in step between task and controller. The nested classes are data carriers for import
 * input and results.
 */
package com.sina.mail.list.account

import com.sina.lib.common.async.AsyncOperation
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SubjectResp
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.local.AddImgFileTask
import com.sina.mail.list.model.transaction.local.ExportSlistTask
import com.sina.mail.list.model.transaction.local.ExportSubjectTask
import com.sina.mail.list.model.transaction.local.ImportSlistTask
import com.sina.mail.list.model.transaction.local.ImportShareTask
import com.sina.mail.list.model.transaction.local.ParseLinkImportTask
import com.sina.mail.list.model.transaction.local.SlistLocalDeleteTask
import com.sina.mail.list.model.transaction.local.SlistLocalLoadTask
import com.sina.mail.list.model.transaction.local.SlistSaveTransaction
import com.sina.mail.list.model.transaction.local.SubjectDeleteTransaction
import com.sina.mail.list.model.transaction.local.SubjectSaveTransaction
import com.sina.mail.list.model.transaction.local.ZipImportTask
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.InputStream

/**
 * Top-level name of [TransactionController.SubjectResult], the result of a subject save.
 */
typealias SubjectResult = TransactionController.SubjectResult

/**
 * Being an object, every caller shares this one TaskManager instance and whatever task state it
 * keeps.
 */
object TransactionController : TaskManager<Any>() {

    /**
     * The singleton itself, for callers that reach it through an instance accessor.
     */
    val instance: TransactionController
        get() = this

    /**
     * Prepared import input that importSlists passes unchanged to ImportSlistTask; nothing here
     * parses or checks it.
     */
    class ImportData(
        val subjects: List<SubjectResp>,
        val slists: List<SlistItemsResp>,
        val imgs: Map<String, File>,
        val flag: Boolean
    )


    class ImageAttachment(
        private val rootUuid: String,
        val elementUuid: String,
        val attUuid: String,
        val ext: String,
        val attName: String
    )


    /**
     * Outcome of a subject save; message may be null. The typealias above lets code name it
     * without the TransactionController prefix.
     */
    class SubjectResult(
        val subject: Mailbox,
        val success: Boolean,
        val message: String?
    )


    class SubjectSlistBundle(
        private val subjects: List<Mailbox>,
        val slists: List<ThreadSummary>
    )


    //  -- local  ---------------------------------------------------------

    /**
     * 从本地数据库读取Slist,结果通过[TagEvent] 返回。
     * @param uuid slistUuid
     * @param account Folder
     */
    fun loadSlist(uuid: String, account: Folder) {
        /**
         * The loaded slist, or the failure message, is posted under the tag localSlistLoad.
         */
        startTask(SlistLocalLoadTask(uuid, account, this, true))
    }

    /**
     * 保存Slist到本地数据库。新的Slist或者修改过的Slist均可调用此方法保存到本地。
     * @param slistForSave ThreadSummary
     * @param elementsForSave List<MailElement>
     * @param replaceElements Boolean
     * @param account Folder
     */
    fun saveSlist(
        slistForSave: ThreadSummary,
        elementsForSave: List<MailElement>,
        account: Folder,
        replaceElements: Boolean = false
    ) {
        // replaceElements defaults to false and is passed to the task before account, the reverse
        // of this method's parameter order. The outcome is posted as localSlistSave.
        startTask(
            SlistSaveTransaction(
                slistForSave,
                elementsForSave,
                replaceElements,
                account,
                this,
                true
            )
        )
    }

    /**
     * 从本地数据库删除slist，结果会通过[TagEvent] 返回
     * @param uuid String
     * @param account Folder
     */
    fun removeSlist(uuid: String, account: Folder) {
        // The single uuid is wrapped in a one-element list for the task; the outcome is posted as
        // localSlistDelete.
        startTask(SlistLocalDeleteTask(listOf(uuid), account, this, true))
    }


    /**
     *  修改slist所属的文件夹，并保存到本地数据库。
     * @param slistId String
     * @param subjectId String
     * @param account Folder
     */
    fun addSubjectToSlist(slistId: String, subjectId: String, account: Folder) {
        // The lookup uses the slist id together with the account's id, so an id that belongs to
        // another account finds nothing.
        val slist = SlistStore.findSlist(slistId, account.id)
        // If no slist is found, nothing is saved and no event is posted, so callers waiting on
        // localSlistSave get no reply.
        slist?.let {
            // The found object's folder is changed in place, then the slist is saved with its own
            // elements and with replaceElements left at false.
            it.folder = subjectId
            saveSlist(it, it.elements, account)
        }
    }


    //  -- Subject  ---------------------------------------------------------

    /**
     * 创建一个文件夹，结果通过[TagEvent] 返回。
     * @param name String
     * @param isNewSubject Boolean
     * @param account Folder
     * @param subjectId String?
     * @param initiatorSlistId String?  发起者slist的 id
     */
    fun createSubject(
        name: String,
        isNewSubject: Boolean,
        account: Folder,
        subjectId: String? = null,
        initiatorSlistId: String? = null
    ) {
        // Null subjectId and initiatorSlistId reach the task as empty strings; for example,
        // createSubject("A", true, acc) builds a task with "" for both. The outcome is posted as
        // localSubjectSave.
        val task = SubjectSaveTransaction(
            subjectId ?: "",
            initiatorSlistId ?: "",
            name, isNewSubject, account, this, true
        )
        startTask(task)
    }


    /**
     * 从本地数据库删除文件夹
     * @param subjectId String
     * @param account Folder
     */
    fun deleteSubject(subjectId: String, account: Folder) {
        // The outcome is posted as localSubjectDelete. On success the payload is the task's
        // result.
        startTask(SubjectDeleteTransaction(subjectId, account, this, true))
    }


    //  -- Slist element img  ---------------------------------------------------------

    /**
     * 对slist的指定图片节点进行添加/替换操作
     * @param imgElement 目标节点
     * @param path 图片路径
     * @param replace true for replace, false for addDef
     */
    fun addImgFile(imgElement: MailElement, path: String, replace: Boolean) {
        // Only the element's rootUuid and uuid reach the task, not the element itself. The outcome
        // is posted as addImgFileToSlist.
        val rootUuid = imgElement.rootUuid
        val eleUuid = imgElement.uuid
        startTask(AddImgFileTask(rootUuid, eleUuid, path, replace, this, true))
    }


    //  -- 导入/ 导出  ---------------------------------------------------------------

    fun importZip(zipName: String, inputStream: InputStream, account: Folder) {
        // The open stream is handed to the task as is. A task that reports ParseZipImportAT posts
        // its outcome under parseZip.
        startTask(ZipImportTask(zipName, inputStream, account, this, true))
    }


    /**
     * 导入外部SLIST列表，请注意参数均为准备好的数据。
     * @param importParseResult [ImportData]
     * @param account Folder
     */
    fun importSlists(importParseResult: ImportData, account: Folder) {
        // A task that reports ImportAT posts its outcome under the tag import.
        startTask(ImportSlistTask(importParseResult, account, this, true))
    }

    /**
     * 根据shareId解析分享链接，结果通过[TagEvent] 返回。
     * @param shareId String
     * @param account Folder
     */
    fun fetchShare(shareId: String, account: Folder) {
        // A task that reports ParseLinkImportAT posts its outcome under the tag parseLink.
        startTask(ParseLinkImportTask(shareId, account, this, true))
    }

    /**
     * 根据shareId启动分享导入任务
     * @param shareId String
     * @param account Folder
     */
    fun fetchShareUrl(shareId: String, account: Folder) {
        // The event for this task depends on the identifier name ImportShareTask reports. Only
        // names listed in onComplete and onFailure produce an event.
        startTask(ImportShareTask(shareId, account, this, true))
    }


    /**
     * 导出SLIST，这是一个耗时的帐务。结果通过[TagEvent] 返回。
     * @param uuid String
     * @param account Folder
     */
    fun exportSlist(uuid: String, account: Folder) {
        // Built with the named arguments zipped = true and delegate = this, without the trailing
        // true the other tasks receive. The outcome is posted as exportSlist.
        startTask(ExportSlistTask(uuid, account, zipped = true, delegate = this))
    }

    /**
     * 导出文件夹，这是一个耗时的帐务。结果通过[TagEvent] 返回。
     * @param sid String
     * @param account Folder
     */
    fun exportSubject(sid: String, account: Folder) {
        // The outcome is posted as exportSubject, with the task's result as payload on success.
        startTask(ExportSubjectTask(sid, account, this, true))
    }


    /**
     * The parent's onComplete runs first, then exactly one event is posted per known identifier
     * name. These names must match the names the tasks report, or nothing is posted. Every event
     * uses success = true and carries at.result as its payload.
     */
    override fun onComplete(at: AsyncOperation<*>) {
        super.onComplete(at)
        // Every branch copies at.identifier.feature into its event next to the tag, so listeners
        // receive it unchanged from the task.
        when (at.identifier.name) {
            "SlistLocalDeleteAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistDelete",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }
            "SlistLocalSaveAT" -> {
                // For example, a finished task named SlistLocalSaveAT posts
                // TagEvent("localSlistSave", feature, true, result).
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistSave",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }
            "SlistLocalLoadAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistLoad",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "SubjectLocalSaveAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSubjectSave",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "SubjectLocalDeleteAT" -> {
                // A subject delete reports success with the deleted sid as its payload.
                EventBus.getDefault().post(
                    TagEvent(
                        "localSubjectDelete",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }
            "AddImgFileAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "addImgFileToSlist",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "ParseZipImportAT" -> {
                // The payload is whatever the zip parse task set as its result; it is passed
                // through without a cast or check.
                EventBus.getDefault().post(
                    TagEvent(
                        "parseZip",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "ImportAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "import",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "ParseLinkImportAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "parseLink",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "ExportSlistAT" -> {
                // Export results are posted as they come from the task; no file handling happens
                // in this controller.
                EventBus.getDefault().post(
                    TagEvent(
                        "exportSlist",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }

            "ExportSubjectAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "exportSubject",
                        at.identifier.feature,
                        true,
                        at.result
                    )
                )
            }
        }
    }


    /**
     * Unlike onComplete, the parent's answer decides here: when super.onFailure returns true, the
     * method returns at once and no failure event is posted.
     */
    override fun onFailure(at: AsyncOperation<*>, e: Exception?): Boolean {
        if (super.onFailure(at, e)) return true

        // Failure events reuse the onComplete tags with success false. Their payload is
        // e?.message, which stays null when e or its message is null; AttachmentShareController
        // substitutes an empty string instead.
        when (at.identifier.name) {
            "SlistLocalDeleteAT" -> {
                // For example, a failed SlistLocalDeleteAT with message "x" posts
                // TagEvent("localSlistDelete", feature, false, "x").
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistDelete",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "SlistLocalSaveAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistSave",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }

            "SlistLocalLoadAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSlistLoad",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }

            "SubjectLocalSaveAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSubjectSave",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }

            "SubjectLocalDeleteAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "localSubjectDelete",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "AddImgFileAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "addImgFileToSlist",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "ParseZipImportAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "parseZip",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "ImportAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "import",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "ParseLinkImportAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "parseLink",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "ExportSlistAT" -> {
                EventBus.getDefault().post(
                    TagEvent(
                        "exportSlist",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            "ExportSubjectAT" -> {
                // A failed export posts only the message, so listeners cannot tell from this event
                // which subject failed unless feature identifies it.
                EventBus.getDefault().post(
                    TagEvent(
                        "exportSubject",
                        at.identifier.feature,
                        false,
                        e?.message
                    )
                )
            }
            else -> {
            }
        }
        // Returns true whether or not the name matched, including names that fall into the empty
        // else branch.
        return true
    }

}
