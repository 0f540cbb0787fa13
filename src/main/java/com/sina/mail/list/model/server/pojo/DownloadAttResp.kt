/*
 * Gson-mapped attachment download reply; every field is nullable, and the JSON keys uuid and
 * list_id fill attId and slistId.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class DownloadAttResp(
    @SerializedName("url") val url: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("uuid") val attId: String?,
    @SerializedName("list_id") val slistId: String?,
    @SerializedName("size") val size: Int?,
    @SerializedName("hash") val hash: String?
)
