/*
 * Represents an access token with its expiry and user id. isValid reads expiresIn as an absolute
 * time in Unix seconds and checks that it is more than 60 seconds past the current clock. For
 * example, at clock 1000 an expiresIn of 1061 passes and 1060 fails.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class Token(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("expire_in") val expiresIn: Long,
        @SerializedName("user_id") val userId: Long
) {

    /**
     * Returns true if this token has at least a minute before expiring.
     */
    val isValid: Boolean
        get() = this != EMPTY
                && accessToken.isNotEmpty()
                && (expiresIn - System.currentTimeMillis() / 1000) > 60 // at least a minute

    val token: String
        get() = accessToken

    /**
     * Any Token with an empty access token, expiry 0 and user id -1 equals EMPTY, so such a token
     * fails isValid at its first check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is Token) && accessToken == other.accessToken && expiresIn == other.expiresIn && userId == other.userId
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + expiresIn.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }

    override fun toString(): String {
        return "Token(accessToken=$accessToken, expiresIn=$expiresIn, userId=$userId)"
    }

    companion object {
        /**
         * Exposes EMPTY to Java as a static field.
         */
        @JvmField
        @Transient
        val EMPTY = Token("", 0L, -1)
    }

}
