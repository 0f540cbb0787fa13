/*
 * Holds the url from an upload response. The url is null when the key is absent, and equality and
 * hash depend only on that value.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class TempUploadResp {
    @SerializedName("url")
    val url: String? = null

    override fun toString(): String {
        return "TempUploadResp(url=$url)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is TempUploadResp) && url == other.url
    }

    override fun hashCode(): Int {
        // A null url hashes to 0, matching equals, which treats two null urls as equal.
        return url?.hashCode() ?: 0
    }


}
