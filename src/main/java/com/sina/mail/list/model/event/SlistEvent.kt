package com.sina.mail.list.model.event

/**
 * Result of an account operation (AccountService), posted on EventBus.
 */
class SlistEvent<T> @JvmOverloads constructor(
        val type: String,
        val isSuccess: Boolean,
        val data: T,
        val message: String = ""
) {
    /**
     * Same value as message; it is empty when no message was given.
     */
    val errorMsg: String
        get() = message

    override fun toString(): String {
        return "SlistEvent(type=$type, success=$isSuccess, data=$data, message=$message)"
    }
}
