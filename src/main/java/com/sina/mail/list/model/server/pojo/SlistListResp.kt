/*
 * Gson wrapper for the nullable lists array of SlistResp entries.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class SlistListResp (
    @SerializedName("lists")
    val lists : ArrayList<SlistResp>?
)
