/*
 * Resets the password from a mobile number, a new password and a verification code, on a
 * background executor. It publishes the repository's string result or passes any exception to
 * handleError.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Runs AccountRepository.resetPassword with mobile, password and verification code.
 */
class ResetPasswordTransaction(
    identifier: TaskKey,
    val mobile: String,
    val pwd: String,
    val verifyCode: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<String>(identifier, delegate, 1, keepAlive, true) {

    /**
     * The base markWaiting runs first, and then the runnable is built and executed on the
     * ATManager executor.
     */
    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val token = AccountRepository.resetPassword(mobile, pwd, verifyCode)
                    publishResult(token)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        ATManager.getInstance().executor.execute(activeTask)
    }
}
