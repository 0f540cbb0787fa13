/*
 * Logs in with a mobile number and password through AccountRepository on a background executor and
 * publishes the Token it returns.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

class PasswordLogin(identifier: TaskKey, val mobile: String, val pwd: String,
                    delegate: TaskCallback, retryable: Boolean) :
    AccountTask<Token>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                // Any exception from the login call is routed to handleError, so publishResult is
                // reached only when loginWithPassword returns normally.
                try {
                    publishResult(AccountRepository.loginWithPassword(mobile, pwd))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
