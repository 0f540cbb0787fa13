/*
 * Describes a tag read from JSON. Its snake_case and keyword-like keys map to short property
 * names, and tagId and isPublic act as aliases over id and pub. equals and hashCode cover all four
 * constructor fields.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

class SubjectResp(
        @SerializedName("tag_id") var id: String = "",
        @SerializedName("name") var name: String = "",
        @SerializedName("public") var pub: Boolean = false,
        @SerializedName("default") var default: Boolean = false
) {
    // Names callers use for id and pub.
    var tagId: String
        get() = id
        set(value) {
            // Writes through to id, so tagId and id cannot hold different values.
            id = value
        }

    val isPublic: Boolean
        get() = pub

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        // Uses is rather than a class check. Since SubjectResp is not open, no subclass exists and
        // the two checks behave the same.
        return (other is SubjectResp) &&
                id == other.id &&
                name == other.name &&
                pub == other.pub &&
                default == other.default
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        // Each Boolean folds in as 1 or 0.
        result = 31 * result + (if (pub) 1 else 0)
        result = 31 * result + (if (default) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SubjectResp(id=$id, name=$name, pub=$pub, default=$default)"
    }

}
