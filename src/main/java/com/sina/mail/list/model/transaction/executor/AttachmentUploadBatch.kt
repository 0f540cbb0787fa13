/*
 * Turns a list of mail elements into one upload batch. Each element becomes an UploadRequest to
 * the same endpoint, with the token, uuid and filename as query parameters, and replies are parsed
 * as SlResponse<UploadAttResp>. Nothing is sent until the caller runs execute on the returned
 * executor.
 */
package com.sina.mail.list.model.transaction.executor

import com.google.gson.reflect.TypeToken
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.server.pojo.UploadAttResp
import com.sina.mail.list.model.server.pojo.SlResponse
import com.sina.mail.list.utils.AttachmentFiles

class AttachmentUploadBatch(private val token: String, private val elements: List<MailElement>) {

    fun buildRequest(): FileUploadExecutor<UploadAttResp> {

        val requests: MutableList<FileUploadExecutor.UploadRequest> = mutableListOf()
        for (e in elements) {
            val params = linkedMapOf<String, String>().apply {
                put("access_token", token)
                put("uuid", e.attUuid)
                put("name", e.attFilename)
            }
            // The key is attUuid, so each UploadResult can be matched back to the element it came
            // from.
            val request = FileUploadExecutor.UploadRequest(
                key = e.attUuid,
                url = "/1/slist/file",
                queryMap = params,
                multipartBodyName = "att-file",
                file = AttachmentFiles.attachmentFile(e)
            )
            requests.add(request)
        }

        val typeToken = object : TypeToken<SlResponse<UploadAttResp>>() {}
        return FileUploadExecutor(requests, typeToken)
    }
}
