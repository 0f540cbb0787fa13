/*
 * Starts share-link requests as background transactions and turns their outcomes into EventBus
 * events. requestShareLink hands a ShareUrlTransaction to startTask with this object passed in.
 * The finished or failed transaction comes back through onComplete or onFailure, which post a
 * TypedTagEvent tagged shareQR or shareUrl. Those callbacks also turn any FetchListTransaction
 * that reports here into an AttachmentUrlEvent. Callers get nothing back directly and must
 * subscribe to these events.
 */
package com.sina.mail.list.account

import android.graphics.Bitmap
import com.jelly.mango.AttachmentUrlEvent
import com.sina.lib.common.async.AsyncOperation
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.transaction.FetchListTransaction
import com.sina.mail.list.model.transaction.ShareUrlTransaction
import org.greenrobot.eventbus.EventBus

object AttachmentShareController : TaskManager<Token>() {


    /**
     * 请求分享链接，结果通过[TypedTagEvent]（shareQR / shareUrl）返回。
     * @param account Folder  账户
     * @param uuid String
     * @param attType Byte
     * @param applyWx Boolean
     */
    fun requestShareLink(
        account: Folder, uuid: String,
        attType: Byte, applyWx: Boolean
    ) {
        // This object is passed into the transaction, so its outcome arrives in onComplete or
        // onFailure below rather than at the caller.
        startTask(
            ShareUrlTransaction(
                account,
                uuid,
                attType,
                applyWx,
                this,
                true
            )
        )
    }


    class ShareQrParams(
        private val url: String,
        val bitmap: Bitmap?,
        val success: Boolean
    )


    override fun onComplete(transaction: AsyncOperation<*>) {
        super.onComplete(transaction)
        if (transaction is FetchListTransaction) {
            // Only the first entry's url is used; an empty list is posted as a failure with an
            // empty url.
            val downloadAttResp = transaction.result
            EventBus.getDefault().post(
                AttachmentUrlEvent(
                    AttachmentUrlEvent.FETCH_ATTACHMENT_URL,
                    downloadAttResp.isNotEmpty(),
                    downloadAttResp.firstOrNull()?.url ?: "",
                    "",
                    transaction.accountName,
                    transaction.email
                )
            )
        } else if (transaction is ShareUrlTransaction) {
            // The tag follows the transaction's isQrCode flag: a QR request posts shareQR with
            // success true and the transaction's result as payload, any other posts shareUrl.
            val eventType = if (transaction.isQrCode) "shareQR" else "shareUrl"
            EventBus.getDefault().post(TypedTagEvent(eventType, transaction.identifier.feature, true, transaction.result))
        }
    }

    /**
     * The value returned by super.onFailure is ignored, so an event is posted no matter what the
     * parent decides.
     */
    override fun onFailure(transaction: AsyncOperation<*>, e: java.lang.Exception?): Boolean {
        super.onFailure(transaction, e)
        var msg = e?.message
        // A null exception or null message becomes an empty string, so both event kinds always
        // carry non-null text.
        if (msg == null) {
            msg = ""
        }
        if (transaction is FetchListTransaction) {
            EventBus.getDefault().post(
                AttachmentUrlEvent(
                    AttachmentUrlEvent.FETCH_ATTACHMENT_URL,
                    false,
                    "",
                    msg,
                    transaction.accountName,
                    transaction.email
                )
            )
        } else if (transaction is ShareUrlTransaction) {
            val eventType = if (transaction.isQrCode) "shareQR" else "shareUrl"
            EventBus.getDefault().post(TypedTagEvent(eventType, transaction.identifier.feature, false, msg))
        }
        // Returns true for every transaction, including types matched by neither branch, which
        // post nothing.
        return true
    }

}
