/*
 * Maps a list's summary from JSON, with Gson matching each field to its key. Defaults stand when a
 * key is absent. equals compares every field, and hashCode folds the same fields with multiplier
 * 31, so equal objects hash equally.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

open class SlistResp {
    @SerializedName("itemCount") var itemCount: Int = 0
    @SerializedName("uuid") var uuid: String = ""
    @SerializedName("title") var title: String = ""
    /**
     * Stays -1 when the JSON has no version key, as authorId does when authorId is missing.
     */
    @SerializedName("version") var version: Long = -1
    @SerializedName("createTime") var createTime: String = ""
    @SerializedName("updateTime") var updateTime: String = ""
    @SerializedName("tagId") var tagId: String = ""
    @SerializedName("authorId") var authorId: Long = -1L
    @SerializedName("authorName") var authorName: String? = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes instead of using is means a SlistUpdateResp never equals a
        // plain SlistResp with the same fields. This keeps equals symmetric with the subclass
        // override.
        if (javaClass != other?.javaClass) return false

        other as SlistResp

        if (uuid != other.uuid) return false
        if (title != other.title) return false
        if (version != other.version) return false
        if (itemCount != other.itemCount) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (tagId != other.tagId) return false
        if (authorName != other.authorName) return false
        return authorId == other.authorId
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + version.hashCode()
        // itemCount is already an Int, so it is added directly without hashCode.
        result = 31 * result + itemCount
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + tagId.hashCode()
        // authorName is the only nullable field here, and null contributes 0.
        result = 31 * result + (authorName?.hashCode() ?: 0)
        result = 31 * result + authorId.hashCode()
        return result
    }
}
