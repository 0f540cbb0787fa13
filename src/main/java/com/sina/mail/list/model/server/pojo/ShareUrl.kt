/*
 * Carries a share link that Gson may leave null.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class ShareUrl(
    @SerializedName("url")
    val shareUrl: String?
){
    /**
     * Non-null view that yields an empty string when no url arrived.
     */
    val url: String
        get() = shareUrl ?: ""

    override fun toString(): String {
        return "ShareUrl(shareUrl=$shareUrl)"
    }
}
