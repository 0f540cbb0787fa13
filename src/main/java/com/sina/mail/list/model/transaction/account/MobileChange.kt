/*
 * Requests a change-mobile code from AccountRepository on the shared executor and publishes the
 * string it returns; failures go to handleError.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

class MobileChange(identifier: TaskKey, val type: Int, val mobile: String,
                   val oldMobile: String, delegate: TaskCallback, retryable: Boolean) :
    AccountTask<String>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    /**
     * Calls the base markWaiting first, then stores the job in activeTask before submitting it, so
     * the field already refers to the job when it runs.
     */
    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    publishResult(AccountRepository.sendChangeMobileCode(type, mobile, oldMobile))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
