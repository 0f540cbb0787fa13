package com.sina.mail.list.model.event

/**
 * A [TagEvent] whose data has a known type (share and album results).
 */
class TypedTagEvent<T>(
        val type: String,
        val tag: String?,
        val success: Boolean,
        val data: T?
) {
    /**
     * This is not a TagEvent subtype, so EventBus delivers it only to TypedTagEvent subscribers.
     */
    override fun toString(): String {
        return "TypedTagEvent(type=$type, tag=$tag, success=$success, data=$data)"
    }
}
