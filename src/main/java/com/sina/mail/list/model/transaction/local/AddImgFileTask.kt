/*
 * Adds an image file to one element of a list without blocking the caller. markWaiting first lets
 * the base class mark the task as waiting, then gives a cancellable runnable to the shared
 * executor. The runnable calls AttachmentUtils.addImageFile with the root id, the element id, the
 * path and the replace flag. On success it publishes the returned ImageAttachment. Any exception
 * is logged and then reported as a SlistException with code 1.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.mail.list.SlistException
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.utils.AttachmentUtils
import com.sina.mail.list.utils.ImageUtils

/**
 * The task key is built from ImageUtils.elementKey(rootUuid, eleUuid), so it depends on both the
 * root id and the element id.
 */
class AddImgFileTask(
        private val rootUuid: String,
        private val eleUuid: String,
        private val path: String,
        private val replace: Boolean,
        delegate: TaskCallback,
        flag: Boolean)
    : AccountTask<TransactionController.ImageAttachment>(
        TaskKey("AddImgFileAT",
                ImageUtils.elementKey(rootUuid, eleUuid)),
        delegate, 16, flag, true) {


    override fun markWaiting() {
        super.markWaiting()

        // activeTask is stored in the base-class field before it is executed, so the same runnable
        // object is the one held by the task.
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val result = AttachmentUtils.addImageFile(rootUuid, eleUuid, path, replace)
                    publishResult(result)
                } catch (e: Exception) {
                    AppLogger.getInstance().logError("[AddImgFile]", e)
                    // The caller gets only a fixed message with code 1, and the original exception
                    // reaches only the log.
                    handleError(SlistException.create(1, "\u6dfb\u52a0\u5931\u8d25", true))
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }

    companion object
}
