package com.sina.mail.list.model.event

/**
 * Result of a local task (TransactionController) or a UI-local result, posted on EventBus.
 * [type] names the operation, [tag] tells which item it concerns.
 */
class TagEvent @JvmOverloads constructor(
        val type: String,
        val tag: String?,
        val isSuccess: Boolean,
        val data: Any? = null
) {
    val success: Boolean
        get() = isSuccess

    /**
     * success and result are other names for isSuccess and data, so readers can use either.
     */
    val result: Any?
        get() = data

    override fun toString(): String {
        return "TagEvent(type=$type, tag=$tag, success=$isSuccess, data=$data)"
    }
}
