/*
 * Element contract for the tree: an id and parent id link nodes, two flags are read when counting
 * rows, and setters receive what node code records.
 */
package com.sina.mail.list.tree

interface TreeItem {
    fun setHasChildren(hasChildren: Boolean)
    fun getId(): String
    fun getParentId(): String
    fun setParent(e: TreeItem)
    fun getLevel(): Int
    fun setLevel(l: Int)

    fun setNextSibling(e: TreeItem)

    /**
     * TreeItem insert position in recyclerView
     */
    fun setPosition(p: Int)
    fun isExpanded(): Boolean
    fun setExpanded(f: Boolean)
    fun isHidden(): Boolean
}
