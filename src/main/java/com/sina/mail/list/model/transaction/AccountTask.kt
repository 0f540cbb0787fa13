/*
 * Base class for account-scoped async operations. It passes every constructor argument to
 * AsyncOperation and reads the executor back as the Folder account. Subclasses report success
 * through publishResult and get tokens through queryAccount. Errors pass through transformError,
 * which either replaces them with a network error or logs them before returning them.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.BaseApp
import com.sina.lib.common.async.AsyncOperation
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.NetworkState
import com.sina.mail.list.R
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.slist.AccountRepository

open class AccountTask<T>(taskKey: TaskKey?, account: Folder?, callback: TaskCallback?, priority: Int, ignoreNwt: Boolean, canRetry: Boolean) : AsyncOperation<T>(taskKey, account, callback, priority, ignoreNwt, canRetry){

    override fun markWaiting() {
        super.markWaiting()
    }

    /**
     * Subclasses that do not override this report false.
     */
    override fun checkValid(): Boolean {
        return false
    }

    /**
     * When there is no network, any exception is replaced by SlistException code 1 with the
     * localized network message. Otherwise the original exception is returned, so callers see it
     * unchanged.
     */
    override fun transformError(exception: Exception): Exception {
        // 0 means no network connection
        if(NetworkState.getNetworkType() == NetworkState.TYPE_NONE){
            return SlistException.create(1, BaseApp.instance.getString(R.string.networkError), true)
        }
        // A SlistException with code 0 is returned without logging. Every other exception is
        // logged with the task's info.
        if (exception !is SlistException || exception.code != 0) {
            AppLogger.getInstance().logError("ERROR($info)", exception)
        }

        return exception
    }

    protected fun publishResult(result: T){
        finishWithResult(result)
    }

    protected fun queryAccountDefault(): Token{
       return queryAccount(false)
    }

    /**
     * Looks up the token by the account's name. forceRefresh is passed through unchanged, and
     * queryAccountDefault always passes false.
     */
    protected fun queryAccount(forceRefresh: Boolean): Token {
        return AccountRepository.fetchAccountToken(account.name, forceRefresh)
    }

    /**
     * The account the task was created with; tasks built with the no-account constructor have none.
     */
    protected val account: Folder
        get() = getExecutor() as Folder

    /**
     * Builds a task with a null account and passes the remaining arguments by position to the
     * primary constructor.
     */
    constructor(taskKey: TaskKey?, callback: TaskCallback, opMaxRetry: Int, ignoreNwt: Boolean, autoRetry: Boolean):this(taskKey, null, callback, opMaxRetry, ignoreNwt, autoRetry)
}
