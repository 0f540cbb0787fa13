/*
 * Changes the password on a background executor. The string AccountRepository returns is published
 * as the result, and any exception is routed to handleError instead.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Runs AccountRepository.changePassword with mobile, old password and new password.
 */
class ChangePasswordTransaction(
    identifier: TaskKey,
    val mobile: String,
    val oldPwd: String,
    val newPwd: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<String>(identifier, delegate, 1, keepAlive, true) {

    /**
     * Calls the base markWaiting first, then builds the runnable and submits it to the shared
     * ATManager executor.
     */
    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val token = AccountRepository.changePassword(mobile, oldPwd, newPwd)
                    publishResult(token)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        ATManager.getInstance().executor.execute(activeTask)
    }
}
