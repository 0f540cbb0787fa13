/*
 * Carries an image url and its pixel width and height as read from JSON, compared and hashed by
 * all three values.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class Thumbnail(
        @SerializedName("url") val url: String?,
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is Thumbnail) && url == other.url && width == other.width && height == other.height
    }

    override fun hashCode(): Int {
        // Starts from 0 for a null url, then folds in width and height with 31. For example, a
        // null url with width 2 and height 3 gives (0*31+2)*31+3 = 65.
        var result = url?.hashCode() ?: 0
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "Thumbnail(url=$url, width=$width, height=$height)"
    }
}
