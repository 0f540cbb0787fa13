package com.sina.mail.list.model.event

/**
 * Result of a sync task (SlistSyncTask, SubjectSyncTask, SyncSlistCmd), posted on EventBus.
 */
class ResultEvent @JvmOverloads constructor(
        val type: String,
        val tag: String?,
        val isSuccess: Boolean,
        val data: Any? = null
) {
    /**
     * Same value as isSuccess, for callers that read success.
     */
    val success: Boolean
        get() = isSuccess

    override fun toString(): String {
        return "ResultEvent(type=$type, tag=$tag, success=$isSuccess, data=$data)"
    }
}
