package com.sina.mail.list.view

/**
 * Declares callbacks reporting that a range of positions was inserted, removed or changed, or that
 * one item moved.
 */
interface ElementRangeListener {
    fun onRangeInserted(positionStart: Int, itemCount: Int)
    fun onRangeRemoved(positionStart: Int, itemCount: Int)
    fun onRangeChanged(positionStart: Int, itemCount: Int)
    fun onItemMoved(fromPosition: Int, toPosition: Int)
}
