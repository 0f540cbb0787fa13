/*
 * Uploads several files at once as multipart requests and parses each JSON reply into
 * SlResponse<T> using the supplied TypeToken. execute blocks the caller until one coroutine per
 * request has finished and returns the results in request order. Each upload guesses a MIME type
 * from the file extension and sends the part with its query map. It retries once on one specific
 * SlistException code, and any other exception becomes a failed UploadResult.
 */
package com.sina.mail.list.model.transaction.executor

import android.webkit.MimeTypeMap
import com.google.gson.reflect.TypeToken
import com.sina.lib.common.util.AppLogger
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlResponse
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class FileUploadExecutor<T: Any>(

    private val requests: List<UploadRequest>,
    private val typeToken: TypeToken<SlResponse<T>>

) {

    class UploadRequest(
        val key: String,
        val url: String,
        val queryMap: Map<String, String>,
        val multipartBodyName: String,
        val file: File,
    )

    class UploadResult<T>(
        val key: String,
        val success: Boolean,
        val body: T?,
        val error: Exception?
    ) {
        val isSuccess: Boolean
            get() = success
    }

    /**
     * The async jobs run in GlobalScope, not as children of runBlocking, so runBlocking waits for
     * them only because every job is awaited. An empty request list returns an empty list.
     */
    fun execute(): List<UploadResult<T>> = runBlocking(Dispatchers.IO) {

        val jobs = mutableListOf<Deferred<UploadResult<T>>>()
        for (r in requests) {
            jobs.add(GlobalScope.async { uploadFile(r) })
        }

        val results = mutableListOf<UploadResult<T>>()
        for (job in jobs) {
            results.add(job.await())
        }

        return@runBlocking results
    }

    private fun uploadFile(request: UploadRequest): UploadResult<T> {
        val file = request.file
        val type = MimeTypeMap.getFileExtensionFromUrl(file.name)
        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type)
        if (mimeType == null) {
            mimeType = "*/*"
        }
        val requestBody = RequestBody.create(MediaType.parse(mimeType), file)
        val multiPart = MultipartBody.Part.createFormData(request.multipartBodyName, file.name, requestBody)

        var retried = false

        while (true) {
            try {
                val callResponse =
                    ApiManager.slistUpAndDownApi.uploadFile(
                        request.url,
                        request.queryMap,
                        multiPart
                    )
                val jsonObj = callResponse.execute()
                val body = ApiManager.gson.fromJson<SlResponse<T>>(jsonObj, typeToken.type).requireData()
                AppLogger.getInstance().debug("SLAPI", jsonObj.toString())
                return UploadResult(request.key, true, body, null)
            } catch (e: Exception) {
                // retry once on this server error code
                if (e is SlistException && e.code == 12539 && !retried) {
                    // The flag allows only one retry: a second failure with the same code is
                    // returned as a failed result. The same multipart part is sent again.
                    retried = true
                    continue
                }
                AppLogger.getInstance().debug("SLAPI", e.toString())
                return UploadResult(request.key, false, null, e)
            }
        }

    }

}
