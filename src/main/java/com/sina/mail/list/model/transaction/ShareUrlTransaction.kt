/*
 * Gets a share URL for an item on a background executor and publishes either the URL or, for QR
 * requests, a bundle with the URL, a QR bitmap and an unsaved flag. A folder that is not saved
 * makes no request and uses a fixed text in place of the URL. The task key pairs "ShareUrlAT" with
 * the uuid.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.DimenUtil
import com.sina.mail.list.SlistApp
import com.sina.mail.list.account.AttachmentShareController
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.slist.AccountRepository

class ShareUrlTransaction(
    private val _account: Folder,
    private val uuid: String,
    private val type: Byte, /*type 为 0 时 uuid 作为第一个参数传递，否则作为第二个*/
    val isQrCode: Boolean,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<Any>(TaskKey("ShareUrlAT", uuid), _account, delegate, 1, keepAlive, true) {


    /**
     * Calls the base markWaiting first, then builds the runnable and hands it to the shared
     * ATManager executor.
     */
    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val url: String
                    val unsaved: Boolean

                    // The unsaved branch skips the token lookup and the request. Its unsaved flag
                    // only reaches the caller through ShareQrParams.
                    if (_account.isUnsaved) {
                        unsaved = true
                        url = "如果需要则替换成下载链接，目前不需要"

                    } else {
                        unsaved = false
                        val token = AccountRepository.getAccountToken(_account.mobile)
                        // type 0 sends uuid as the first id argument of getShareInfo, any other
                        // value sends it as the second.
                        val response = when (type) {
                            0.toByte() -> ApiManager.otherApi
                                .getShareInfo(token.accessToken, uuid, null).execute()
                            else -> ApiManager.otherApi
                                .getShareInfo(token.accessToken, null, uuid).execute()
                        }

                        // Any exception from the token lookup, the request or requireData reaches
                        // handleError, so no result is published in that case.
                        url = response.requireData().url
                    }
                    if (isQrCode) {
                        //生成二维码
                        val dpToPx = DimenUtil.dp2px(SlistApp.getInstance(), 65f)
                        val bitmap = cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(url, dpToPx)
                        publishResult(
                            AttachmentShareController.ShareQrParams(
                                url,
                                bitmap,
                                unsaved
                            )
                        )
                    } else {
                        publishResult(url)
                    }
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    companion object
}
