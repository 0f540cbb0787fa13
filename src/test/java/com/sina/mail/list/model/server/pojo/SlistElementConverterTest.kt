/*
 * Builds a three-item list (a title, a checked item of type 2, and an image), converts it to the
 * server model, and sends it through ApiManager's Gson and back. The list fields must survive, and
 * toSlistElements must rebuild the items in the same order and types, with the same parents,
 * checks and attachment data.
 */
package com.sina.mail.list.model.server.pojo

import com.sina.lib.common.util.TimeUtil
import com.sina.mail.list.model.entity.Attachment
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** A stored list goes to the server's JSON and comes back with what the list needs. */
class SlistElementConverterTest {

    @Test
    fun storedListSurvivesServerJson() {
        val root = MailElement.createPlain("Trip")
        // Both parent and root are the title's uuid, and the type is 2.
        val todo = MailElement.create(root.uuid, root.uuid, "tickets", "", 2).apply {
            isChecked = true
            createTime = 11L
        }
        val image = MailElement.create(root.uuid, root.uuid, "", "", 6).apply {
            attUuid = "att1"
            attName = "map.png"
            attachment = Attachment("http://img/m", 3, 4)
        }
        val elements = listOf(root, todo, image)
        val slist = ThreadSummary.generate(elements, null, "inbox").apply { createTime = 1_700_000_000_000L }

        // Folder id 7 becomes the authorId of the server model.
        val json = ApiManager.gson.toJson(SlistElementConverter.toSlistModel(slist, elements, Folder(7L, "me", "", null, null)))
        val back = ApiManager.gson.fromJson(json, SlistItemsResp::class.java)
        assertEquals(root.uuid, back.uuid)
        assertEquals("Trip", back.title)
        assertEquals("inbox", back.tagId)
        assertEquals(7L, back.authorId)
        // The count includes the title item: three elements give 3.
        assertEquals(3, back.itemCount)
        // The create time travels as text and must parse back to the same milliseconds.
        assertEquals(slist.createTime, TimeUtil.parseTime(back.createTime))

        val read = SlistElementConverter.toSlistElements(back.uuid, back.items)
        assertEquals(elements.map { it.uuid }, read.map { it.uuid })
        assertEquals(listOf(1, 2, 6), read.map { it.type })
        assertEquals(listOf("Trip", "tickets", ""), read.map { it.plain })
        assertEquals(listOf(false, true, false), read.map { it.isChecked })
        // Positions are rebuilt from the item order.
        assertEquals(listOf(0, 1, 2), read.map { it.position })
        // The title has an empty parent, and each child points to the title.
        assertEquals(listOf("", root.uuid, root.uuid), read.map { it.parentUuid })
        assertEquals(11L, read[1].createTime)
        assertEquals("att1", read[2].attUuid)
        assertEquals("map.png", read[2].attName)
        // The extension comes from attName: "map.png" gives "png".
        assertEquals("png", read[2].attExt)
        assertEquals("http://img/m", read[2].attachment!!.url)
        // An item without an attachment reads back with an empty attUuid, not null.
        assertEquals("", read[1].attUuid)
    }
}
