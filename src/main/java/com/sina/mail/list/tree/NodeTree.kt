package com.sina.mail.list.tree

import com.sina.mail.list.view.ElementRangeListener
import java.util.Stack

/**
 * Tree model structure for sync operation to recyclerView
 */
class NodeTree<E : TreeItem>(private var rootHidden: Boolean = true) {

    private var root: TreeNode<E>? = null

    @Transient
    private var listener: ElementRangeListener? = null

    //optimize time complexity of find operation
    @Transient
    private val keyMap = mutableMapOf<String, TreeNode<E>>()

    fun setListener(e: ElementRangeListener) {
        listener = e
    }


    /**
     * Visible position of the node: all visible rows before it plus one per ancestor
     */
    private fun getVisibleIndex(node: TreeNode<E>?): Int {
        // This walks up to the root. At each level it adds the visible sizes of the earlier
        // siblings, plus one for the parent's own row. Example: root R has children A (size 3) and
        // B. B gets 3 + 1 = 4, minus 1 when the root is hidden, which is 3 (rows A, a1, a2, B).
        var c = node
        var count = 0

        while (c != null) {
            val parent = c.getParent() ?: break

            for (i in parent.getChildNodes()) {
                if (i == c) {
                    break
                } else {
                    count += i.getVisibleSize()
                }
            }

            c = c.getParent()

            count += 1
        }


        if (rootHidden) {
            count -= 1
        }

        return count
    }

    private fun findByPosition(i: Int): TreeNode<E> {
        // Position 0 has to reach the root's first visible row, because the hidden root still
        // counts as one in its own visible size.
        var pos = if (rootHidden) {
            //rootHidden means i refer node which is not root
            i + 1
        } else {
            i
        }

        var iniNode = root ?: throw IndexOutOfBoundsException("Tree is empty")


        // The root's visible size includes the root itself, so the valid range is 0 until that
        // size.
        if ((pos < 0) || (iniNode.getVisibleSize() <= pos)) {
            throw IndexOutOfBoundsException("PositionAfterPadding $pos out of visible size ${iniNode.getVisibleSize()}")
        }


        if (pos == 0) {
            return iniNode
        }


        // Each pass goes down one level, and the decrement uses up iniNode's own row. Example:
        // root children A (size 3) and B, pos 4. The root makes it 3, A is skipped leaving 0, and
        // B is returned.
        outer@ while (true) {
            pos -= 1

            inner@ for (iter in iniNode.getChildNodes()) {
                if (iter.isHidden()) {
                    continue
                }

                if (pos == 0) {
                    return iter
                }

                // This whole subtree lies before the target, so its rows are skipped.
                if (iter.getVisibleSize() <= pos) {
                    pos -= iter.getVisibleSize()
                    continue
                }

                //update init node
                iniNode = iter

                break@inner
            }
        }
    }

    private fun getNode(key: String): TreeNode<E>? {
        return keyMap[key]
    }


    /**
     * Attach Node to specify parent
     */
    private fun attachNode(parent: TreeNode<E>, child: TreeNode<E>, index: Int? = null, notify: Boolean = true) {
        if (index == null) {
            parent.addChild(child)
        } else {
            parent.insertChild(index, child)
        }

        // Nodes are looked up by element id, and a repeated id overwrites the earlier entry. A moved
        // node brings its descendants back with it.
        this.mapSubtree(child, true)

        if (notify) {
            // The parent row is refreshed because its has-children flag may change. The child's
            // index is taken after it is attached.
            listener?.onRangeChanged(getVisibleIndex(parent), 1)
            listener?.onRangeInserted(getVisibleIndex(child), child.getVisibleSize())
        }
    }

    /**
     * insert a new node to specified position
     */
    private fun insertNode(node: TreeNode<E>, i: Int, notify: Boolean) {
        if (i < 0 || i > this.getVisibleSize()) {
            throw IndexOutOfBoundsException("Insert position $i out of visible size ${this.getVisibleSize()}")
        }

        // With a hidden root, i = 0 gives -1, which resolves to the root itself. With a shown
        // root, i = 0 throws.
        val preNode = this.findByPosition(i - 1)

        // A node showing children is followed on screen by its first child, so the new node goes
        // in as that first child.
        if (preNode.getVisibleSize() > 1) {
            //node has visible sub-node
            this.attachNode(preNode, node, 0, notify)
        } else {
            // The root has no parent, so it stands in as its own container.
            val pp = preNode.getParent() ?: preNode
            val index = pp.getChildNodes().indexOf(preNode)

            this.attachNode(pp, node, index + 1, notify)
        }
    }

    /**
     * This operation will reset tree structure of this node
     */
    private fun removeNode(node: TreeNode<E>, notify: Boolean) {
        val parent = node.getParent() ?: return

        // The index and size are read before removal, because removal changes both.
        val index = getVisibleIndex(node)
        val sizeNode = node.getVisibleSize()

        // This node's id and its descendants' ids leave keyMap. Its parent field is left as it was.
        val success = parent.removeChild(node)

        if (success) {
            keyMap.remove(node.getElement().getId()) ?: throw IllegalStateException("Tree and keyMap are inconsistent")
            node.getChildNodes().forEach { mapSubtree(it, false) }

            if (notify) {
                listener?.onRangeChanged(getVisibleIndex(parent), 1)
                listener?.onRangeRemoved(index, sizeNode)
            }
        }
    }

    private fun mapSubtree(node: TreeNode<E>, map: Boolean) {
        if (map) keyMap[node.getElement().getId()] = node else keyMap.remove(node.getElement().getId())
        node.getChildNodes().forEach { mapSubtree(it, map) }
    }

    /**
     * @param all notify item and extend if this node is expanded
     */
    private fun notifyNodeChanged(node: TreeNode<E>, all: Boolean) {
        val index = getVisibleIndex(node)

        val count = if (all) {
            node.getVisibleSize()
        } else {
            1
        }

        listener?.onRangeChanged(index, count)
    }

    /**
     * Passing true hides the children, so the rows below the node are reported as removed. Passing
     * false reports them as inserted.
     */
    private fun setNodeExpanded(node: TreeNode<E>, expanded: Boolean, notify: Boolean) {
        //can't expand a leaf node
        if (!node.hasVisibleChildren()) {
            return
        }

        val index = getVisibleIndex(node)

        if (expanded) {
            // This is measured before the subtree is hidden.
            val sizeRemoved = node.getVisibleSize() - 1
            node.setExpanded(expanded)

            if (notify) {
                listener?.onRangeRemoved(index + 1, sizeRemoved)
            }
        } else {
            node.setExpanded(expanded)

            if (notify) {
                // This is measured after the children are visible again.
                listener?.onRangeInserted(index + 1, node.getVisibleSize() - 1)
            }
        }

        if (notify) {
            listener?.onRangeChanged(index, 1)
        }
    }

    /**
     * @param target new node placed right after node in visible order:
     * as node's first child when node shows children, otherwise as node's next sibling
     */
    private fun promoteNode(node: TreeNode<E>, target: TreeNode<E>) {
        val pp = node.getParent() ?: throw IllegalArgumentException("Root node couldn't be followed")

        // The placement follows the same rule as insertNode: first child if the subtree is shown,
        // next sibling if not.
        if (node.getVisibleSize() > 1) {
            val subNode = node.getChildNodes()[0]


            target.getElement().setNextSibling(subNode.getElement())

            attachNode(node, target, 0)
        } else {
            // The node's row is refreshed because it gains a following sibling.
            notifyNodeChanged(node, false)

            target.getElement().setNextSibling(node.getElement())

            //attach target sibling
            val index = pp.getChildNodes().indexOf(node)
            attachNode(pp, target, index + 1)
        }
    }

    fun setRoot(rootElement: E) {
        // A childless root can be replaced, but the old root's keyMap entry stays.
        if ((root == null) || (root!!.getChildNodes().isEmpty())) {
            val rootNode = TreeNode(rootElement)
            keyMap[rootElement.getId()] = rootNode
            root = rootNode
        } else {
            throw IllegalStateException("Tree is not empty")
        }
    }

    fun setRootWithFirstChild(rootElement: E, firstElement: E) {
        if ((root == null) || (root!!.getChildNodes().isEmpty())) {
            val rootNode = TreeNode(rootElement)
            root = rootNode

            keyMap[rootElement.getId()] = rootNode

            val first = TreeNode(firstElement)

            attachNode(rootNode, first, 0, false)
            keyMap[firstElement.getId()] = first
        } else {
            throw IllegalStateException("Tree is not empty")
        }
    }


    fun indexOf(element: E): Int {
        val n = keyMap[element.getId()]
        if (n != null) {
            return getVisibleIndex(n)
        }
        return -1
    }


    fun getElementAt(i: Int): E {
        return findByPosition(i).getElement()
    }

    /**
     * Get Node specify id
     */
    fun getElementByKey(key: String): E? {
        val n = keyMap[key]

        if (n != null) {
            return n.getElement()
        } else {
            return null
        }
    }


    fun setElementExpanded(element: E, expanded: Boolean, notify: Boolean) {
        val node = keyMap[element.getId()]

        if (node != null) {
            this.setNodeExpanded(node, expanded, notify)
        }
    }

    fun toggleAt(i: Int, notify: Boolean) {
        val node = findByPosition(i)
        val expanded = !node.isExpanded()

        setNodeExpanded(node, expanded, notify)
    }

    fun addChild(target: E, element: E) {
        val t = keyMap[target.getId()]

        if (t != null) {
            promoteNode(t, TreeNode(element))
        }
    }

    fun getRoot(): E {
        return root?.getElement() ?: throw NullPointerException("Empty tree\uff0croot is null")
    }

    /**
     * Removal and insertion send no events of their own. One move event per shown row of the node
     * covers both, the last row first when moving down, and newPosition is read against the tree
     * after removal.
     */
    fun moveNode(i: Int, newPosition: Int) {
        val node = this.findByPosition(i)
        val size = node.getVisibleSize()

        this.removeNode(node, false)
        this.insertNode(node, newPosition, false)

        for (k in if (newPosition > i) size - 1 downTo 0 else 0 until size) {
            listener?.onItemMoved(i + k, newPosition + k)
        }
    }

    /**
     * Remove node specify at index
     */
    fun removeAt(i: Int) {
        val node = this.findByPosition(i)
        this.removeNode(node, true)
    }

    fun remove(element: E) {
        val node = getNode(element.getId())

        if (node != null) {
            this.removeNode(node, true)
        }
    }

    fun getVisibleSize(): Int {
        if (root != null) {
            return if (rootHidden) {
                root!!.getVisibleSize() - 1
            } else {
                root!!.getVisibleSize()
            }
        } else {
            return 0
        }
    }

    fun isEmpty(): Boolean {
        return root == null
    }

    fun getAllElements(withHidden: Boolean): ArrayList<E> {
        val list = arrayListOf<E>()
        this.traverse(withHidden) {
            list.add(it)
        }
        return list
    }

    fun traverse(withHidden: Boolean, action: (elementIterator: E) -> Unit) {
        val stack = Stack<TreeNode<E>>()

        // This throws on an empty tree. Collapsed subtrees are still visited, because only
        // isHidden filters.
        stack.push(root!!)

        var i = 0

        while (stack.isNotEmpty()) {
            //pop removes item from the Stack
            val curr = stack.pop()
            // Positions are pre-order indices with the root as 0, and they count hidden items when
            // withHidden is true.
            curr.getElement().setPosition(i)
            action(curr.getElement())

            i++

            for (iter in curr.getChildNodes().size - 1 downTo 0) {
                if (withHidden) {
                    stack.push(curr.getChildNodes()[iter])
                } else {
                    if (!curr.getChildNodes()[iter].isHidden()) {
                        //push adds item to the Stack
                        stack.push(curr.getChildNodes()[iter])
                    }
                }
            }
        }
    }

    /**
     * Add new node to last position
     */
    fun addToEnd(element: E, notify: Boolean) {
        if (root == null) {
            throw NullPointerException("Empty tree\uff0croot is null")
        } else {
            insertElement(element, getVisibleSize(), notify)
        }
    }

    fun insertElement(element: E, i: Int, notify: Boolean) {
        if (root == null) {
            throw NullPointerException("Empty tree\uff0croot is null")
        } else {
            val newChild = TreeNode<E>(element)
            insertNode(newChild, i, notify)
        }
    }


    /**
     * @param elements flat list; the element with an empty parent id becomes the root
     */
    fun setElements(elements: List<E>) {
        if (root != null) {
            //Replace all current data set
            this.clear()
        }


        //create all Node first
        for (e in elements) {
            // Two passes let a child come before its parent in the list. An element whose parent
            // id isn't found stays mapped but unattached.
            keyMap[e.getId()] = TreeNode(e)
        }


        //add Child to parent
        for (e in elements) {
            val pId = e.getParentId()

            // If several elements have an empty parent id, the last one becomes the root.
            if (pId.isNotEmpty()) {
                val parent = keyMap.get(pId)
                val child = keyMap.get(e.getId())


                if (parent != null && child != null) {
                    parent.addChild(child)
                }
            } else {
                val rootNode = keyMap[e.getId()]
                //find current root node

                if (rootNode != null) {
                    root = rootNode
                } else {
                    throw IllegalArgumentException("Can't found root elements")
                }
            }
        }
    }

    fun clear() {
        if (root != null) {
            // A root without children keeps root non-null, and only keyMap is cleared.
            if (root!!.getChildNodes().isNotEmpty()) {
                root!!.clearChildren()
                root = null
            }

            if (keyMap.isNotEmpty()) {
                keyMap.clear()
            }
        }
    }
}
