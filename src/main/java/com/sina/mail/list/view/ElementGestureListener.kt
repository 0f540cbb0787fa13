package com.sina.mail.list.view

/**
 * Range notifications shaped like RecyclerView's insert, remove, change and move events.
 */
interface ElementGestureListener {
    fun onItemRangeInserted(positionStart: Int, itemCount: Int)
    fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
    fun onItemRangeChanged(positionStart: Int, itemCount: Int)
    fun onItemRangeMoved(fromPosition: Int, toPosition: Int)
}
