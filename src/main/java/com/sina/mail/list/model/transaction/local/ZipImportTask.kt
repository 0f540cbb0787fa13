/*
 * Copies an imported archive stream into the temp directory, extracts it into unzipDir and turns
 * the extracted files into an ImportData of subjects, list contents and images. The worker runs
 * prepareDirs, unzipArchive and collectParsedFiles in that order, because each stage reads what
 * the previous one wrote to disk. Failures while preparing or extracting go to handleError, while
 * a file that fails to parse is simply left out.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.FileHelper
import com.sina.lib.common.util.Zip4jUtil
import com.sina.mail.list.account.TransactionController.ImportData
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SubjectResp
import com.sina.mail.list.model.transaction.AccountTask
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

class ZipImportTask(private val zipName: String, private val inputStream: InputStream, account: Folder, delegate: TaskCallback, forWrite: Boolean)
    : AccountTask<ImportData>(TaskKey("ParseZipImportAT", ""), account, delegate, 16, forWrite, true) {

    override fun markWaiting() {
        super.markWaiting()

        this.activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    prepareDirs()
                    unzipArchive()

                    val subjects = mutableListOf<SubjectResp>()
                    val slists = mutableListOf<SlistItemsResp>()
                    val imgs = mutableMapOf<String, File>()
                    collectParsedFiles(subjects, slists, imgs)

                    publishResult(ImportData(subjects, slists, imgs, true))
                }catch (e : Exception){
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    /**
     * Wiping tempDirFile also removes unzipDir, which lives under it. unzipDir is created second
     * because mkdir makes only the last path level and needs its parent to exist.
     */
    private fun prepareDirs(){
        // 创建 temp 目录
        if (tempDirFile.exists()){
            tempDirFile.deleteRecursively()
        }
        tempDirFile.mkdir()

        // 创建 unzip 目录
        if (unzipDir.exists()){
            unzipDir.deleteRecursively()
        }
        unzipDir.mkdir()
    }

    private fun unzipArchive(){
        // Only the last path segment is kept, so a zipName of a/b/x.zip is written as x.zip in the
        // temp directory.
        val fileName = File(zipName).name
        val tempZip = "${tempDirFile.absolutePath}${File.separator}${fileName}"
        // 本地文件用来解压
        FileHelper.writeStream(tempZip, inputStream)
        if (Zip4jUtil.isValidZipFile(tempZip)){
            // Entry paths are checked before anything is extracted, so one bad entry aborts the
            // whole import with nothing unpacked.
            checkEntryPaths(tempZip)
            Zip4jUtil.unzip(tempZip, unzipDir.absolutePath, "")
        }else{
            // 直接拷贝到解压目录
            FileHelper.copyFile(tempZip, "${unzipDir.absolutePath}${File.separator}${fileName}")
        }
    }

    /**
     * Throws IOException if any entry resolves outside unzipDir after canonicalization. For
     * example, with base /t/unzipTemp, the entry ../x.json becomes /t/x.json, which is neither the
     * base nor under /t/unzipTemp/. ISO-8859-1 decodes any byte sequence, so entry names are read
     * without decoding errors.
     */
    private fun checkEntryPaths(zipPath: String){
        val base = unzipDir.canonicalFile
        ZipFile(File(zipPath), Charsets.ISO_8859_1).use { zip ->
            for (entry in zip.entries()) {
                val target = File(base, entry.name).canonicalFile
                // Appending the separator stops a sibling path such as /t/unzipTemp2 from passing
                // a bare prefix test.
                if (target != base && !target.path.startsWith(base.path + File.separator)) {
                    throw IOException("Invalid zip entry: ${entry.name}")
                }
            }
        }
    }

    private fun collectParsedFiles(subjects : MutableList<SubjectResp>, slists : MutableList<SlistItemsResp>, imgs : MutableMap<String, File>){
        unzipDir.walkTopDown().forEach f@{
            if (!it.isFile)
                return@f

            // The extension match ignores case. Each JSON file is tried both as list content and
            // as a subject, and each parser returns null for files that are not its kind.
            if ("json".equals(it.extension.lowercase())){
                parseContentFile(it)?.run { slists.add(this) }
                parseTagFile(it)?.run { subjects.add(this) }
            }else{
                // Every non-JSON file counts as an image keyed by its base name, so of two
                // same-named files in different folders only the one visited last remains.
                imgs[it.nameWithoutExtension] = it
            }
        }
    }

    private fun parseTagFile(file : File) : SubjectResp?{
        return try {
            val content = FileHelper.readText(file, null)
            // Subject files are recognized only by containing the text tag_id; read or parse
            // errors yield null.
            if (content?.contains("tag_id") == true) {
                ApiManager.gson.fromJson(content, SubjectResp::class.java)
            }else {
                null
            }
        } catch (ignored : Exception){
            null
        }
    }

    private fun parseContentFile(file : File) : SlistItemsResp?{
        return try {
            // Content files are matched by exact name, case included, unlike the case-insensitive
            // extension check in collectParsedFiles.
            if (file.name == "_meowcontent.json") {
                FileHelper.readText(file, null)?.let { content ->
                    ApiManager.gson.fromJson(content, SlistItemsResp::class.java)
                }
            }else {
                null
            }
        } catch (ignored : Exception){
            null
        }
    }

}
