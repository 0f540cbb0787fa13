/*
 * Gson shape of one list element as sent to or received from the server. The identity, text, time
 * and checked fields are declared non-null. The attachment, thumbnail, author and tree fields are
 * nullable, and SlistElementConverter substitutes defaults for them when they are absent. uuid,
 * attUuid, attName, rootUuid and pUuid are var, so they can be reassigned after construction.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class SlistElementResp(
        @SerializedName("uuid")
        var uuid: String,

        @SerializedName("type")
        val type: Int,

        @SerializedName("plain")
        val plain: String,                  // plain text

        @SerializedName("createTime")
        val createTime: Long,

        @SerializedName("checked")
        val checked: Boolean,

        @SerializedName("attUuid")
        var attUuid: String?,               // attachment uuid

        @SerializedName("attName")
        var attName: String?,               // attachment name

        @SerializedName("thumbnail")
        val thumbnail: Thumbnail?,

        @SerializedName("authorName")
        val authorName: String?,

        @SerializedName("date")
        val date: Long,

        @SerializedName("start")
        val start: Long,

        @SerializedName("end")
        val end : Long,

        @SerializedName("rootUuid")
        var rootUuid: String?,

        @SerializedName("pUuid")
        var pUuid: String?,                 //parent slist element uuid

        @SerializedName("html")
        val html : String?,

        @SerializedName("lv")
        val lv : Int?,

        @SerializedName("folded")
        val folded : Boolean?,

        @SerializedName("haveSubNodes")
        val haveSubNodes : Boolean?,

        @SerializedName("headerLv")
        val headerLv : Int?,

        @SerializedName("linkedTo")
        val linkedTo: String?
    )
