/*
 * Runs registration as an AccountTask whose work happens off the caller's thread. markWaiting
 * builds a CancellableRunnable, keeps it in activeTask and hands it to the ATManager executor.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Registers a mobile number with a password and verify code (AccountService.register), then
 * publishes the string the repository returns.
 */
class PasswordRegister(identifier: TaskKey, val mobile: String, val pwd: String,
                    val verifyCode: String, delegate: TaskCallback, retryable: Boolean) :
    AccountTask<String>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                // publishResult is reached only when register returns without throwing; any
                // exception skips it and goes to handleError.
                try {
                    publishResult(AccountRepository.register(mobile, pwd, verifyCode))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
