package com.sina.mail.list.model.transaction

import android.webkit.MimeTypeMap
import com.sina.lib.common.BaseApp
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.crypto.HmacSigner
import com.sina.mail.list.R
import com.sina.mail.list.SlistException
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.slist.AccountRepository
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Posts a feedback text with its images (one multipart "pic" part each) to /1/slist/feedback. A
 * guest posts with the client id, the given mobile and an HMAC hash; a logged-in account posts
 * with its access token. A server code other than 0 fails the task.
 */
class FeedbackTransaction(
    key: TaskKey,
    private val email: String?,
    private val name: String?,
    private val content: String,
    private val imagePaths: List<String>,
    callback: TaskCallback
) : AccountTask<String>(key, callback, 1, true, true) {

    /**
     * The parts, subject, account and credentials are read inside the runnable on the executor
     * thread, not at construction.
     */
    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    var pics = imagePaths.map { path ->
                        val file = File(path)
                        val ext = MimeTypeMap.getFileExtensionFromUrl(file.name)
                        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "image/*"
                        MultipartBody.Part.createFormData("pic", file.name, RequestBody.create(MediaType.parse(mime), file))
                    }
                    // A multipart body needs at least one part, so without images the content is
                    // sent as a form part as well.
                    if (pics.isEmpty()) {
                        pics = listOf(MultipartBody.Part.createFormData("content", content))
                    }
                    // Without a name the page title is the subject.
                    val subject = if (name.isNullOrEmpty()) BaseApp.getInstance().getString(R.string.feedback_page) else name
                    val account = AccountService.getDefaultAccount()
                    // The unsaved (guest) account has no access token, so it signs the request
                    // with the app key instead.
                    val response = if (account.isUnsaved) {
                        // For a guest, the email argument carries the mobile. Null sends and signs
                        // an empty mobile.
                        val mobile = email ?: ""
                        // The hash covers mobile followed by content, so both must reach the
                        // server exactly as signed here.
                        val hash = HmacSigner.sign(mobile + content, "YOUR_SIGN_KEY")
                        ApiManager.settingApi.submitFeedback("YOUR_APP_ID", mobile, subject, content, hash, pics).execute()
                    } else {
                        val token = AccountRepository.getAccountToken(account.name2)
                        ApiManager.settingApi.submitFeedbackWithAttachments(token.accessToken, subject, content, pics).execute()
                    }
                    if (!response.isSuccess) {
                        // A failure becomes an exception so the catch reports it through
                        // handleError. Non-string data gives an empty message.
                        throw SlistException.generate(response.code, (response.data as? String) ?: "")
                    }
                    publishResult(response.toString())
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        // activeTask is assigned before it is handed to the executor, so the task holds the
        // runnable that actually runs.
        ATManager.getInstance().executor.execute(activeTask)
    }
}
