/*
 * Updates the signed-in user's profile on a background executor. With a non-empty profilePath it
 * uploads that file as the avatar; otherwise it sends the nickname. The result is the string form
 * of the response, and any exception, including a missing token, goes to handleError.
 */
package com.sina.mail.list.model.transaction.account

import android.webkit.MimeTypeMap
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UpdateProfileTransaction(
    identifier: TaskKey,
    val mobile: String,
    val nickname: String,
    val profilePath: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<String>(identifier, delegate, 1, keepAlive, true) {

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val user = AccountRepository.getAccountToken(mobile)
                    // A stored token equal to Token.EMPTY stops the work with a token error before
                    // any request is made.
                    if (user == Token.EMPTY) throw SlistException.fromCode(SlistException.SLAPI_TOKEN_ERROR)

                    // The two branches exclude each other: when a path is given, the nickname is
                    // not sent.
                    if (profilePath.isNotEmpty()) {
                        //上传头像
                        val profileFile = File(profilePath)
                        // The extension comes from the file name, so "me.png" gives "png", which
                        // the MIME map turns into "image/png".
                        val extension = MimeTypeMap.getFileExtensionFromUrl(profileFile.name)
                        // An extension the map does not know gives null, and !! then throws; the
                        // catch passes that to handleError.
                        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)!!
                        val requestFile = RequestBody.create(MediaType.parse(mime), profileFile)

                        // The file is sent as the multipart form field "avatar-file", under its
                        // own file name.
                        val body = MultipartBody.Part.createFormData(
                            "avatar-file",
                            profileFile.name,
                            requestFile
                        )

                        val response =
                            ApiManager.settingApi
                                .uploadAvatar(user.accessToken, body).execute()
                        // The published value is response.toString(), the string form of the
                        // response object, not a parsed body.
                        publishResult(response.toString())
                    } else {
                        //修改昵称
                        val response =
                            ApiManager.authApi
                                .updateUser(user.accessToken, nickname).execute()
                        publishResult(response.toString())
                    }
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        ATManager.getInstance().executor.execute(activeTask)
    }
}
