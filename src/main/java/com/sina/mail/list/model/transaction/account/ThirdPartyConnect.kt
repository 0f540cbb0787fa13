/*
 * Performs the third-party connect call directly through ApiManager.authApi, without
 * AccountRepository, on the shared executor. The Token is only published; nothing is saved locally
 * here.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Connects a third-party account (AccountService.thirdPartyConnect) and publishes the returned
 * Token. Each field is nullable and is passed through to the API unchanged.
 */
class ThirdPartyConnect(identifier: TaskKey, val clientId: String?, val connectType: String?,
                        val connectCode: String?, val authCode: String?, val mobile: String?,
                        val code: String?, delegate: TaskCallback, retryable: Boolean) :
    AccountTask<Token>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // The call runs synchronously on the executor thread. If the response carries
                    // no data, the !! throws a NullPointerException, and the catch below sends it
                    // to handleError like any network or parse failure.
                    val token = ApiManager.authApi.connectAccount(clientId, connectType, connectCode, authCode, mobile, code).execute().data!!
                    publishResult(token)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
