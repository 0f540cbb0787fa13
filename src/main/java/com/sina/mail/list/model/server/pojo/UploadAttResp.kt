/*
 * Describes an attachment returned after an upload, used as the payload type in
 * GsonTypes.uploadRespBaseType. Gson fills the private vals by reflection, even though they start
 * as null or 0. Only url can be read from outside, while equality and hash span all seven fields.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class UploadAttResp {
    @SerializedName("list_id") private val listId: String? = null
    @SerializedName("uuid") private val uuid: String? = null
    @SerializedName("type") private val mimeType: String? = null
    @SerializedName("size") private val size: Long = 0
    @SerializedName("hash") private val sha1: String? = null
    @SerializedName("url") val url: String? = null
    @SerializedName("name") private val name: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is UploadAttResp)
                && listId == other.listId
                && uuid == other.uuid
                && mimeType == other.mimeType
                && size == other.size
                && sha1 == other.sha1
                && url == other.url
                && name == other.name
    }

    override fun hashCode(): Int {
        var result = listId?.hashCode() ?: 0
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        // size is the only non-nullable field, so it hashes directly instead of falling back to 0.
        result = 31 * result + size.hashCode()
        result = 31 * result + (sha1?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints listId as rootUuid and uuid as attUuid, so these labels differ from both the
        // property names and the JSON keys.
        return "UploadAttResp(rootUuid=$listId, attUuid=$uuid, mimeType=$mimeType, size=$size, sha1=$sha1, url=$url, name=$name)"
    }

}
