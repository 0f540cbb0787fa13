/*
 * Asks AccountRepository to send a verify code of the given type to a mobile number, on the shared
 * executor, and publishes the returned string.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Only retryable is chosen by the caller; opMaxRetry and autoRetry are fixed at 1 and true for
 * this task.
 */
class VerifyCodeSend(identifier: TaskKey, val type: Int, val mobile: String,
                     delegate: TaskCallback, retryable: Boolean) :
    AccountTask<String>(identifier, delegate,
        opMaxRetry = 1,
        retryable,
        autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    publishResult(AccountRepository.sendVerifyCode(type, mobile))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
