/*
 * Extends the list summary with a map of Long values read from the updates key. equals and
 * hashCode add that map to the inherited fields.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName
import java.util.HashMap

class SlistUpdateResp: SlistResp() {
    @SerializedName("updates")
    var updates: HashMap<String, Long>? = null
        /**
         * Code outside this class can read the map but not assign it. Gson sets the field by
         * reflection.
         */
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SlistUpdateResp

        return updates == other.updates
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (updates?.hashCode() ?: 0)
        return result
    }

}
