/*
 * Fetches account info for an access token the caller already holds, on the ATManager executor,
 * and publishes it without storing it or changing the current account id.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.transaction.AccountTask

class TokenAccountFetch(identifier: TaskKey, val accessToken: String,
                        delegate: TaskCallback, retryable: Boolean) :
    AccountTask<AccountInfo>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // Unlike MobileAccountFetch, this task does no token lookup and no userId
                    // check; whatever getUser or requireData throws is caught and passed to
                    // handleError.
                    val accountInfo = ApiManager.authApi.getUser(accessToken).execute().requireData()
                    publishResult(accountInfo)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
