/*
 * Downloads a list of files in parallel and saves each one into the directory dir, with one result
 * per request. execute clears a private temp directory and starts one coroutine per request. It
 * then blocks the caller until all of them finish and keeps the results in request order. Each
 * download streams the response body into a temp file, then copies it into dir. Both paths go
 * through resolveInside, so a filename that leaves its directory fails that request. Exceptions
 * inside a download become failed results.
 */
package com.sina.mail.list.model.transaction.executor

import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.FileHelper
import com.sina.lib.common.util.FileManager
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.utils.AttachmentFiles
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException

/**
 * 下载文件，下载成功后保存到指定的目录dir
 *
 *
 */
class FileDownloadExecutor(

    private val dir: File,
    private val requests: List<DownloadRequest>

) {

    private val tempDir: File = AttachmentFiles.createTempDir("downloadAttTemp", FileManager.DEFAULT)


    class DownloadRequest(
        val key: String,
        val url: String,
        val filename: String
    )

    class DownloadResult(
        val key: String,
        val success: Boolean,
        private val url: String,
        private val filename: String,
        private val error: Exception?
    ) {
        val isSuccess: Boolean
            get() = success
    }

    fun execute(): List<DownloadResult> {
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Deletes temp files left by any earlier execute call before new downloads start.
        tempDir.deleteRecursively()
        tempDir.mkdir()

        val jobs = mutableListOf<Deferred<DownloadResult>>()

        for (request in requests) {
            jobs.add(
                GlobalScope.async {
                    downloadFile(
                        request.key,
                        request.url,
                        request.filename
                    )
                }
            )
        }

        val results = mutableListOf<DownloadResult>()
        runBlocking(Dispatchers.IO) {
            // Awaiting in list order keeps results in the same order as requests, even though
            // downloads finish in any order.
            for (job in jobs) {
                results.add(job.await())
            }
        }
        return results
    }

    private fun downloadFile(key: String, url: String, filename: String): DownloadResult {
        var sink: BufferedSink? = null
        try {
            val response = ApiManager.slistUpAndDownApi.downloadFile(url).execute()
            val body = response.body()
            // A non-2xx status or a missing body gives a failed result with an SlistException
            // built from the status code, and no file is written.
            if (!response.isSuccessful || body == null) {
                return DownloadResult(
                    key,
                    false,
                    url,
                    filename,
                    SlistException.fromResponse(response.code(), "附件下载失败", true)
                )
            }

            val file = resolveInside(tempDir, filename)

            file.createNewFile()
            sink = Okio.buffer(Okio.sink(file))
            sink.writeAll(body.source())

            val targetFile = resolveInside(dir, filename)
            FileHelper.copyFile(file, targetFile)
            return DownloadResult(key, true, url, filename, null)
        } catch (e: Exception) {
            AppLogger.getInstance().logError("downloadAtt", e)
            return DownloadResult(key, false, url, filename, e)
        } finally {
            try {
                sink?.close()
            } catch (_: IOException) {
            }
        }
    }

    /**
     * Canonicalizes both paths, so ".." segments and symlinks are resolved before the check. The
     * target must lie strictly below base. For example, base /d with name "../x" gives /x, which
     * throws an IOException that downloadFile turns into a failed result.
     */
    private fun resolveInside(base: File, name: String): File {
        val baseDir = base.canonicalFile
        val target = File(baseDir, name).canonicalFile
        if (!target.path.startsWith(baseDir.path + File.separator)) {
            throw IOException("Invalid attachment filename: $name")
        }
        return target
    }

}
