/*
 * Writes one list to disk. exportToFile looks up the list by uuid and account and writes its
 * converted model as JSON into a folder named after the list. It then copies each element's image
 * file that exists into that folder. Finally it either zips the folder into a .meow archive or
 * returns the folder path. markWaiting runs exportToFile on the shared executor and publishes the
 * returned path, or forwards the exception to handleError. ExportSubjectTask calls exportToFile
 * directly, passing its own folder and zipped=false.
 */
package com.sina.mail.list.model.transaction.local

import android.support.annotation.WorkerThread
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.FileHelper
import com.sina.lib.common.util.ZipUtils
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistElementConverter
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.utils.AttachmentUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.UnsupportedEncodingException

/**
 * When exportDir is null, the default is the "export" directory from AttachmentUtils.getDir.
 * zipped also fills the base-class slot that other tasks pass their flag to.
 */
class ExportSlistTask(private val slistUuid: String,
                               private val _account:Folder,
                               exportDir: File? = null,
                               private val zipped:Boolean,
                               delegate: TaskCallback?)
    : AccountTask<String>(TaskKey("ExportSlistAT", ""), _account, delegate, 16, zipped, true) {
    private lateinit var slist: ThreadSummary
   private val exportDir:File= exportDir?:AttachmentUtils.getDir("export")
    /**
     * Per-list working folder under exportDir: a list uuid "abc" gives exportDir/abc, and the JSON
     * goes to exportDir/abc/_meowcontent.json.
     */
    private val tempSlistDir = File(this.exportDir, slistUuid)
    private val contentFile = File(tempSlistDir, "_meowcontent.json")

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val result = exportToFile()
                    publishResult(result)
                } catch (e: Exception) {
                    handleError(e)
                }

            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
    @WorkerThread
    @Throws(FileNotFoundException::class, UnsupportedEncodingException::class)
    fun exportToFile(): String {
            // The !! throws a NullPointerException when no list matches the uuid and account.
            // Inside markWaiting, that exception goes to handleError.
            slist = SlistStore.findSlist(slistUuid, _account.id)!!
        // Only a zipped export wipes exportDir first. The unzipped call from ExportSubjectTask
        // therefore keeps the subject folder and the other lists already written into it.
        if(zipped) {
            exportDir.deleteRecursively()
        }
        tempSlistDir.mkdir()
        val slModel= SlistElementConverter.toSlistModel(slist,slist.elements,_account)
        val json=ApiManager.gson.toJson(slModel)
        FileHelper.writeText(contentFile.absolutePath,json,false)
        // Elements whose image file is absent are skipped. A failed copy is only logged, so the
        // export still finishes without that image.
        slist.elements.forEach { ele ->
            val imgFile=AttachmentUtils.imageFile(ele)
            if(imgFile.exists()) {
                try {
                    FileHelper.copyFileIfMissing(imgFile.absolutePath, tempSlistDir.absolutePath+File.separator+ele.attFullName)
                } catch (e: Exception) {
                    AppLogger.getInstance().logError("EXPORT", e)
                }
            }
        }
        val resultPath: String
        if(zipped) {
            // The archive sits next to the list folder. For example, an empty title and uuid
            // "1234567890ab" give exportDir/12345678.meow.
            resultPath = exportDir.absolutePath+File.separator+meowName(slist.title, slistUuid)
            ZipUtils.zip(tempSlistDir.absolutePath, resultPath, null, true)
        } else {
            // In unzipped mode the caller receives the folder itself, with the JSON and the copied
            // images.
            resultPath = tempSlistDir.absolutePath
        }
        return resultPath
    }

    companion object
}
