/*
 * Logs in with a mobile number and a verify code of the given type via AccountRepository on a
 * background executor, and publishes the string result or hands any exception to handleError.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

class VerifyCodeSubmit(identifier: TaskKey, val mobile: String, val verifyCode: String,
                       val type: Int, delegate: TaskCallback, retryable: Boolean) :
    AccountTask<String>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // type and verifyCode are passed through unchanged; this task does not check
                    // them before the call.
                    publishResult(AccountRepository.loginWithVerifyCode(mobile, verifyCode, type))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
