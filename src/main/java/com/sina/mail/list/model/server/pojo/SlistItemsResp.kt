/*
 * Extends SlistResp with the list's elements under the JSON key items, defaulting to an empty
 * list. equals and hashCode combine the superclass result with items, so an element difference
 * alone makes two responses unequal.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class SlistItemsResp: SlistResp() {

    @SerializedName("items")
    var items: List<SlistElementResp> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SlistItemsResp

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }
}
