/*
 * Holds an image's URL and pixel size for Gson. Equality covers all three fields, so attachments
 * with the same JSON content compare equal.
 */
package com.sina.mail.list.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Remote image of an attachment element; stored as JSON in the element THUMBNAIL column.
 */
class Attachment(
        @SerializedName("url") var url: String?,
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is Attachment) && url == other.url && width == other.width && height == other.height
    }

    override fun hashCode(): Int {
        // A null url hashes as 0; the hash combines the same three fields that equals compares.
        var result = url?.hashCode() ?: 0
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "Attachment(url=$url, width=$width, height=$height)"
    }
}
