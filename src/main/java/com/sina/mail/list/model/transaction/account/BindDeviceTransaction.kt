/*
 * Binds the device to a mobile number with its verification code, off the calling thread, and
 * publishes the repository's return value. Any exception goes to handleError instead.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountTask

/**
 * Binds this device to the account of the mobile number (with its verification code) and
 * publishes the value returned by AccountRepository.
 */
class BindDeviceTransaction(
    identifier: TaskKey,
    val mobile: String,
    val verifyNums: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<String>(identifier, delegate, 1, keepAlive, true) {

    /**
     * The base markWaiting runs first; the runnable is then built and submitted to the ATManager
     * executor.
     */
    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val challenge = AccountRepository.bindDevice(mobile, verifyNums)
                    publishResult(challenge)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        ATManager.getInstance().executor.execute(activeTask)
    }
}
