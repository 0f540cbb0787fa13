/*
 * Starts a feedback upload through the shared task manager and reports how it ended as a
 * SettingEvent named feedbackRequestCompleted on the default EventBus. On success the event
 * carries true and an empty message; on failure it carries false and the exception's message.
 */
package com.sina.mail.list.account

import com.sina.lib.common.async.AsyncOperation
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.controller.setting.SettingEvent
import com.sina.mail.list.model.transaction.FeedbackTransaction
import org.greenrobot.eventbus.EventBus

/**
 * description: 提交反馈,并通过SettingEvent通知结果
 */
internal object FeedbackTask : TaskManager<String>() {
    fun submitFeedback(email: String?, name: String?, content: String, imagePaths: List<String>) {
        // Every submission uses this same key, with no feature part.
        val key = TaskKey("feedback", null)
        startTask(FeedbackTransaction(key, email, name, content, imagePaths, this))
    }

    override fun onComplete(at: AsyncOperation<*>?) {
        super.onComplete(at)
        if (at is FeedbackTransaction) {
            val event = SettingEvent("feedbackRequestCompleted", true, "")
            EventBus.getDefault().post(event)
        }
    }

    override fun onFailure(at: AsyncOperation<*>?, e: Exception?): Boolean {
        super.onFailure(at, e)
        val errorMsg = e?.message ?: ""
        if (at is FeedbackTransaction) {
            val event = SettingEvent("feedbackRequestCompleted", false, errorMsg)
            EventBus.getDefault().post(event)
        }
        // Reports the failure as handled no matter what the base class returned.
        return true
    }
}
