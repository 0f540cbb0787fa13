/*
 * Loads the account for a mobile number on a background executor. It reads the stored token for
 * that number from AccountRepository, calls authApi.getUser with the token's access token, and
 * records the result locally before publishing it. markWaiting calls the base method first, then
 * builds the job and submits it. Any exception along the way goes to handleError instead of
 * publishResult.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.token.TokenStore
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

class MobileAccountFetch(identifier: TaskKey, val mobile: String,
                         delegate: TaskCallback, retryable: Boolean) :
    AccountTask<AccountInfo>(identifier, delegate, opMaxRetry = 1, retryable, autoRetry = true) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val token = AccountRepository.getAccountToken(mobile)
                    val accountInfo = ApiManager.authApi.getUser(token.accessToken).execute().requireData()
                    // Saving the info and switching the current account id are skipped when userId
                    // is -1, but the info is still published below.
                    if (accountInfo.userId != -1L) {
                        AccountRepository.saveAccountInfo(accountInfo)
                        TokenStore.setCurrentAccountId(accountInfo.userId)
                    }
                    publishResult(accountInfo)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
