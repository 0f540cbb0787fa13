/*
 * Holds a user account record read by Gson from snake_case JSON; only userId is non-null, and the
 * login key fills mobile.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class AccountInfo (
        @SerializedName("user_id") val userId: Long,
        @SerializedName("login") val mobile : String?,
        @SerializedName("display_name") val displayName : String?,
        @SerializedName("avatar") val avatar: List<String>?
){

    override fun toString(): String {
        return "AccountInfo(userId=$userId, mobile=$mobile, displayName=$displayName, avatar=$avatar)"
    }
}
