/*
 * Writes one ThreadSummary, one MailElement and one Mailbox through their greenDAO Daos, then
 * reads each back. Before each read the session is cleared, so load cannot hand back the cached
 * object, and the fields are compared with what was written. For ThreadSummary the test also
 * checks that refresh overwrites an unsaved change with the stored row.
 */
package com.sina.mail.list.model.dao

import com.sina.lib.common.BaseApp
import com.sina.mail.list.model.entity.Attachment
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each entity survives a write and a fresh read through its greenDAO Dao, column by column.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class EntityDaoTest {

    @Test
    fun slistRoundTrip() {
        val dao = DaoSessionStore.daoSession.slistDao
        val slist = ThreadSummary(null, "u1", 5L, "title", 3L, 2, 1000L, 2000L, 3000L, 4L, "inbox", 1, true, "md5")
        dao.insert(slist)
        // clear() empties the session's identity scope, so the load below builds a new entity from
        // the stored row.
        DaoManager.session.clear()
        val read = dao.load(slist.id)
        assertEquals("u1", read.uuid)
        assertEquals(5L, read.authorId)
        assertEquals("title", read.title)
        assertEquals(3L, read.version)
        assertEquals(2, read.itemCount)
        assertEquals(1000L, read.createTime)
        assertEquals(2000L, read.updateTime)
        assertEquals(3000L, read.syncTime)
        assertEquals(4L, read.order)
        assertEquals("inbox", read.subjectId)
        assertEquals(1, read.syncStatus)
        assertTrue(read.isSubjectBindSuccess)
        assertEquals("md5", read.md5)

        read.version = 99L
        // refresh reloads the row, so the unsaved version 99 goes back to the stored 3.
        dao.refresh(read)
        assertEquals(3L, read.version)
    }

    @Test
    fun elementRoundTrip() {
        val dao = DaoSessionStore.daoSession.slistElementDao
        val element = MailElement.create("p", "", 6).apply {
            rootUuid = "u1"
            attUuid = "a1"
            ext = "jpg"
            attName = "photo.jpg"
            attachment = Attachment("http://img/1", 1, 2)
            date = 7L
        }
        dao.insert(element)
        // The insert assigns the row id, which the load below needs.
        assertTrue(element.rowId != null)
        DaoManager.session.clear()
        val read = dao.load(element.rowId)
        assertEquals("jpg", read.attExt)
        assertEquals("photo.jpg", read.attName)
        // The full name joins attUuid and the extension: "a1" and "jpg" give "a1.jpg".
        assertEquals("a1.jpg", read.attFullName)
        assertEquals("http://img/1", read.attachment!!.url)
        assertEquals(7L, read.date)
        assertEquals(6, read.type)
    }

    @Test
    fun subjectRoundTrip() {
        val dao = DaoManager.session.subjectDao
        val subject = Mailbox(null, "s1", 5L, "name", true, 1L, 10L, 20L, 1)
        dao.insert(subject)
        DaoManager.session.clear()
        val read = dao.load(subject.id)
        assertEquals("s1", read.sid)
        assertEquals("name", read.name)
        // The constructor's fifth argument, true, comes back as unread.
        assertTrue(read.unread)
        assertEquals(10L, read.updateTime)
        assertEquals(20L, read.lastTime)
    }
}
