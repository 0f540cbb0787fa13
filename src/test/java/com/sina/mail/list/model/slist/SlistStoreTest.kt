/*
 * Builds lists in a NodeTree, saves them through SlistStore, and reads them back with their order,
 * types, checks and parents. Later saves follow moves, check changes and removals. Further tests
 * check that asking isCached for a list does not delete its image file, and that an element synced
 * again with a new attachment takes the new name.
 */
package com.sina.mail.list.model.slist

import com.sina.lib.common.BaseApp
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.tree.NodeTree
import com.sina.mail.list.utils.AttachmentFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** A list built in the editor's tree, saved as SlistSaveTransaction does, reads back whole. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class SlistStoreTest {

    /**
     * The elements are written first, and then the list record, when one is given. Passing no
     * record saves only the elements.
     */
    private fun save(tree: NodeTree<MailElement>, slist: ThreadSummary? = null) {
        SlistStore.syncElements(tree.getAllElements(true), true)
        if (slist != null) SlistStore.updateSlistRecord(slist)
    }

    @Test
    fun savedListReadsBackThenFollowsEdits() {
        val tree = NodeTree<MailElement>()
        val root = MailElement.generate("Shopping")
        // The title becomes the root, and milk, which is checked, becomes its first child.
        tree.setRootWithFirstChild(root, MailElement.generate("milk", "", 2).apply { isChecked = true })
        tree.addToEnd(MailElement.generate("photo", "", 6), false)
        tree.addToEnd(MailElement.generate("bread", "", 0), false)
        save(tree, ThreadSummary.generate(tree.getAllElements(true), null, "inbox"))

        // The list is looked up under account -1.
        val slist = SlistStore.findSlist(root.rootUuid, -1L, true)!!
        assertEquals("Shopping", slist.subject)
        assertEquals("inbox", slist.subjectId)
        var read = SlistStore.listElements(root.rootUuid, true)
        assertEquals(listOf("Shopping", "milk", "photo", "bread"), read.map { it.plain })
        assertEquals(listOf(1, 2, 6, 0), read.map { it.type })
        assertEquals(listOf(false, true, false, false), read.map { it.isChecked })
        // Each child points to the title as its parent.
        assertEquals(listOf("", root.uuid, root.uuid, root.uuid), read.map { it.parentUuid })

        // bread moved to the top, milk unchecked, photo removed: the stored list follows.
        tree.moveNode(2, 0)
        // Tree indices count only children. After moving index 2 to 0 the order is bread, milk,
        // photo, so index 1 is milk and index 2 is photo.
        tree.getElementAt(1).isChecked = false
        tree.removeAt(2)
        // Only the elements are saved again; the list record stays as first stored.
        save(tree)
        read = SlistStore.listElements(root.rootUuid, true)
        assertEquals(listOf("Shopping", "bread", "milk"), read.map { it.plain })
        assertEquals(listOf(false, false, false), read.map { it.isChecked })
    }

    @Test
    fun askingWhetherAListsImagesAreCachedKeepsThem() {
        // A file inside L1's attachment folder, so the list has a cached image.
        val image = File(AttachmentFiles.getUuidPath("L1"), "a.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        assertTrue(AttachmentFiles.isCached("L1"))
        assertTrue(image.exists())
    }

    @Test
    fun syncedElementWithANewAttachmentTakesItsName() {
        val root = MailElement.generate("Photos")
        val photo = MailElement.generate("", "", 6).apply { rootUuid = root.rootUuid; parentUuid = root.uuid; attUuid = "a1"; attName = "old.jpg"; attPath = "jpg" }
        SlistStore.syncElements(listOf(root, photo), true)
        SlistStore.syncElements(listOf(root, photo.clone().apply { attUuid = "a2"; attName = "new.png"; attPath = "png" }), false)
        // The element with the photo's uuid takes the name of the second sync.
        assertEquals("new.png", SlistStore.listElements(root.rootUuid, true).single { it.uuid == photo.uuid }.attName)
    }
}
