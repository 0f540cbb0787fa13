/*
 * Wraps one element in a tree node and caches the number of list rows it takes up. visibleSize
 * starts at 0 for a hidden element or 1 for its own row. While isExpanded() is false, it also
 * includes the rows of its children; while it is true, only the node's own row counts. Each add,
 * insert, remove, clear or expand change updates this node's count and passes the same delta up
 * through propagateVisibleSize.
 */
package com.sina.mail.list.tree

class TreeNode<E : TreeItem>(private val element: E) {
    /**
     * Reference to the parent tree node
     */
    @Transient
    private var parent: TreeNode<E>? = null

    /**
     * Number of non-hidden direct children, so hasVisibleChildren can still answer true when the
     * size has been cut back to one row.
     */
    private var visibleChildCount = 0

    private val children: ArrayList<TreeNode<E>> by lazy {
        arrayListOf<TreeNode<E>>()
    }

    private var visibleSize = if (element.isHidden()) {
        0
    } else {
        //consider 1 for self
        1
    }

    fun getElement(): E {
        return element
    }

    fun getParent(): TreeNode<E>? {
        return parent
    }

    private fun getDepth(): Int {
        return element.getLevel()
    }

    fun isExpanded() = element.isExpanded()

    fun isHidden() = element.isHidden()

    /**
     * Test if this node has visible children
     */
    fun hasVisibleChildren(): Boolean {
        // A size of 1 with visible children covers a node whose isExpanded() is true, whose
        // children are folded away.
        return (visibleSize > 1) || (visibleSize == 1 && visibleChildCount > 0)
    }

    fun getVisibleSize(): Int {
        return visibleSize
    }

    private fun propagateVisibleSize(i: Int) {
        visibleSize += i

        // The delta stops rising at the first ancestor whose isExpanded() is true, because that
        // ancestor already counts only its own row.
        parent?.let { parentNode ->
            if (parentNode.isExpanded().not()) {
                parentNode.propagateVisibleSize(i)
            }
        }
    }

    private fun updateDepth(newLevel: Int) {
        element.setLevel(newLevel)

        if (children.size > 0) {
            children.forEach {
                it.updateDepth(newLevel + 1)
            }
        }
    }

    fun setExpanded(expanded: Boolean) {
        if (isExpanded() == expanded) {
            return
        }

        //Cause self expand/unexpand
        if (expanded) {
            //only self stays visible
            this.propagateVisibleSize(-(visibleSize - 1))
        } else {
            //children become visible again
            this.propagateVisibleSize(this.computeVisibleSize())
        }

        element.setExpanded(expanded)
    }

    /**
     * @param node child attached under this node
     */
    fun addChild(node: TreeNode<E>) {
        node.parent = this
        // Levels are reset through the whole attached subtree, starting one below this node's
        // level.
        node.updateDepth(this.getDepth() + 1)

        //record parent of element
        node.element.setParent(this.element)

        children.add(node)

        val nodeSize = node.getVisibleSize()
        // Example: adding a 3-row child to a 1-row node that shows its children makes the node 4
        // and grows each showing ancestor by 3.
        if (isExpanded().not() && nodeSize > 0) {
            this.propagateVisibleSize(node.getVisibleSize())
        }

        if (node.isHidden().not()) {
            visibleChildCount++
        }

        element.setHasChildren(this.hasVisibleChildren())
    }

    fun insertChild(index: Int, node: TreeNode<E>) {
        node.parent = this
        node.updateDepth(this.getDepth() + 1)

        //record parent of element
        node.element.setParent(this.element)

        children.add(index, node)

        val nodeSize = node.getVisibleSize()
        if (isExpanded().not() && nodeSize > 0) {
            this.propagateVisibleSize(node.getVisibleSize())
        }

        if (node.isHidden().not()) {
            visibleChildCount++
        }

        element.setHasChildren(this.hasVisibleChildren())
    }


    fun removeChild(node: TreeNode<E>): Boolean {

        // Matches by node reference. The removed node keeps its parent field and its level.
        val success = children.remove(node)

        if (success) {
            val nodeSize = node.getVisibleSize()
            if ((isExpanded().not()) && nodeSize > 0) {
                this.propagateVisibleSize(-node.getVisibleSize())
            }

            if (node.isHidden().not()) {
                visibleChildCount--
            }

            element.setHasChildren(this.hasVisibleChildren())

            return true
        } else {
            return false
        }
    }

    fun clearChildren() {
        if (children.isNotEmpty()) {
            // Children are cleared first, so the sum below counts only their own rows. For
            // example, a size-5 node with two non-hidden children ends at 1.
            children.forEach {
                it.clearChildren()
            }

            // Only the node's own row stays, for it and for its ancestors' sizes.
            if (isExpanded().not()) {
                this.propagateVisibleSize(-this.computeVisibleSize())
            }
            visibleChildCount = 0
            element.setHasChildren(this.hasVisibleChildren())

            children.clear()
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getChildNodes(): ArrayList<TreeNode<E>> {
        return children
    }

    /**
     * Sums the rows of non-hidden children only, leaving out this node's own row and its
     * isExpanded() flag.
     */
    private fun computeVisibleSize(): Int {
        var count = 0

        this.getChildNodes().forEach { child ->
            if (child.isHidden()) {
                //continue
            } else {
                count += child.getVisibleSize()
            }
        }


        return count
    }
}
