/*
 * Exports one subject together with all of its lists into a single .meow archive. The runnable
 * looks up the subject by sid, clears the export directory, and writes the subject's JSON as
 * <sid>.json into a folder named after the sid. For each list it then runs
 * ExportSlistTask.exportToFile with that folder as the export directory and zipping off, so every
 * list ends up in its own subfolder. The whole folder is zipped under a name derived from the
 * subject's display name, and the archive path is published. A failure in the lookup, the JSON
 * write or the zip goes to handleError, while a failure in one list is only logged.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.FileHelper
import com.sina.lib.common.util.ZipUtils
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistElementConverter
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.utils.AttachmentUtils
import java.io.File

class ExportSubjectTask(private val sid:String, private val _account: Folder, delegate: TaskCallback, flag: Boolean)
    : AccountTask<String>(TaskKey("ExportSubjectAT", ""), _account, delegate, 16, flag, true) {
    private lateinit var subject: Mailbox

   /**
    * This is the same "export" directory that ExportSlistTask uses by default.
    */
   private val exportDir=AttachmentUtils.getDir("export")

    private val tempDir = File(exportDir, sid)

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // The !! throws when the sid has no subject for this account, and handleError
                    // receives that exception.
                    subject=SubjectRepository.findSubjectBySid(sid,_account.id)!!
                        val slists=SlistStore.listSlistsBySubject(_account.id, sid)
                        //export to json


                        exportDir.deleteRecursively()
                        tempDir.mkdir()
                        val subjectUnit=SlistElementConverter.toSubjectResp(subject)
                        val json=ApiManager.gson.toJson(subjectUnit)
                        FileHelper.writeText(tempDir.absolutePath+ File.separator+sid+".json",json,false)

                        slists.forEach { slist ->
                            try {
                                val slistUuid=slist.uuid
                                // A throwaway ExportSlistTask is used only for its exportToFile;
                                // it is never scheduled and has no delegate. With zipped=false it
                                // neither clears tempDir nor zips, and it leaves
                                // tempDir/<slistUuid> behind.
                                ExportSlistTask(slistUuid, _account, tempDir, false, null).exportToFile()
                            } catch (e: Exception) {
                                AppLogger.getInstance().logError("EXPORT", e)
                            }
                        }

                        // For example, display name "Trip" gives export/Trip. An empty name falls
                        // back to the first 8 characters of the sid.
                        val resultPath = exportDir.absolutePath+File.separator+meowName(subject.displayName, sid)

                        ZipUtils.zip(tempDir.absolutePath, resultPath, null, true)
                        publishResult(resultPath)
                } catch (e: Exception) {
                    handleError(e)
                }

            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    companion object
}
