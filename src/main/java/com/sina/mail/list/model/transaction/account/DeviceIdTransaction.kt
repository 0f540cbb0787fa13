/*
 * Activates the client with encoded data and a hash, stores the returned device id in preferences
 * and publishes it. The work runs on the ATManager executor, and any exception goes to
 * handleError.
 */
package com.sina.mail.list.model.transaction.account

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.transaction.AccountTask

class DeviceIdTransaction(
    identifier: TaskKey,
    val encodedData: String,
    val hash: String,
    delegate: TaskCallback,
    keepAlive: Boolean
) : AccountTask<String?>(identifier, delegate, 1, keepAlive, true) {

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // Any exception from the request or requireData skips both the stored
                    // preference and the published result.
                    val deviceId =
                        ApiManager.authApi
                            .activateClient("YOUR_APP_ID", encodedData, hash).execute()
                            .requireData()

                    // A null device id is stored as an empty string, but the published value stays
                    // null, as the String? result type allows.
                    PrefsUtils.putPref("common_category", "deviceId", deviceId.deviceId ?: "")

                    publishResult(deviceId.deviceId)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        ATManager.getInstance().executor.execute(activeTask)
    }
}
