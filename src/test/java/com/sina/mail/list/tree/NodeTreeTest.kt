/*
 * Exercises NodeTree on a small tree: a title root whose children are a (holding a1 and a2) and b,
 * rebuilt for each test because JUnit makes a new instance per test method. Each test changes the
 * tree by folding, toggling, moving or removing, then checks the visible rows, indexOf, parentUuid
 * and indent. Positions given to moveNode and toggleAt are visible row indexes, which leave out
 * the root and folded rows. One test replays the listener's onItemMoved calls on a copy of the
 * rows, and the last works on TreeNode alone.
 */
package com.sina.mail.list.tree

import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.view.ElementRangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Visible rows, levels and parents of the editor's tree after fold, unfold and moves. */
class NodeTreeTest {

    private val root = MailElement.createPlain("title")
    private fun child(parent: MailElement, plain: String) = MailElement.create(parent.uuid, root.uuid, plain, "", 0)
    private val a = child(root, "a")
    private val a1 = child(a, "a1")
    private val a2 = child(a, "a2")
    private val b = child(root, "b")
    private val tree = NodeTree<MailElement>().apply { setElements(listOf(root, a, a1, a2, b)) }

    private fun visible() = (0 until tree.getVisibleSize()).map { tree.getElementAt(it).plain }

    @Test
    fun foldHidesDescendantsAndUnfoldBringsThemBack() {
        assertEquals(listOf("a", "a1", "a2", "b"), visible())
        assertEquals(listOf(0, 1, 0), listOf(a.indent, a1.indent, b.indent))

        // Passing true folds a, so a1 and a2 leave the rows and b moves from index 3 to 1.
        tree.setElementExpanded(a, true, false)
        assertTrue(a.isFolded)
        assertEquals(listOf("a", "b"), visible())
        assertEquals(1, tree.indexOf(b))

        // A folded row takes a node dropped after it as its next sibling, not as a child.
        tree.moveNode(1, 1)
        assertEquals(root.uuid, b.parentUuid)

        // Row 0 is a, so the toggle unfolds it and b returns to index 3.
        tree.toggleAt(0, false)
        assertFalse(a.isFolded)
        assertEquals(listOf("a", "a1", "a2", "b"), visible())
        assertEquals(3, tree.indexOf(b))
        assertEquals(2, tree.indexOf(a2))
    }

    @Test
    fun moveNodeReparentsByWhatPrecedesTheDrop() {
        tree.moveNode(3, 0)
        assertEquals(listOf("b", "a", "a1", "a2"), visible())
        assertEquals(root.uuid, b.parentUuid)

        // Dropped after a row that shows children, the node becomes its first child, one level in.
        tree.moveNode(0, 1)
        assertEquals(listOf("a", "b", "a1", "a2"), visible())
        assertEquals(a.uuid, b.parentUuid)
        assertEquals(1, b.indent)

        // Dropped after a2, b becomes a sibling of a2 and so stays a child of a.
        tree.moveNode(1, 3)
        assertEquals(listOf("a", "a1", "a2", "b"), visible())
        assertEquals(a.uuid, b.parentUuid)
    }

    @Test
    fun movingAShownSubtreeMovesEachOfItsRows() {
        val rows = visible().toMutableList()
        tree.setListener(object : ElementRangeListener {
            override fun onRangeInserted(positionStart: Int, itemCount: Int) {}
            override fun onRangeRemoved(positionStart: Int, itemCount: Int) {}
            override fun onRangeChanged(positionStart: Int, itemCount: Int) {}
            override fun onItemMoved(fromPosition: Int, toPosition: Int) { rows.add(toPosition, rows.removeAt(fromPosition)) }
        })
        // Moving a below b carries a1 and a2 along, so the replayed moves must shift all three
        // rows.
        tree.moveNode(0, 1)
        assertEquals(listOf("b", "a", "a1", "a2"), rows)
        assertEquals(2, tree.indexOf(a1))
        tree.moveNode(1, 0)
        assertEquals(visible(), rows)
    }

    @Test
    fun removingANodeDropsItsDescendantsToo() {
        tree.remove(a)
        assertEquals(listOf("b"), visible())
        assertEquals(-1, tree.indexOf(a1))
    }

    @Test
    fun clearingChildrenLeavesOnlyTheNodesOwnRow() {
        val top = TreeNode(root).apply { addChild(TreeNode(a).apply { addChild(TreeNode(a1)) }) }
        top.getChildNodes()[0].clearChildren()
        // Two rows remain: root's own and a's.
        assertEquals(2, top.getVisibleSize())
        assertFalse(top.getChildNodes()[0].hasVisibleChildren())
    }
}
