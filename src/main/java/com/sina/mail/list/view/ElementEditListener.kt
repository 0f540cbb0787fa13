/*
 * Declares callbacks for editing a RecyclerView list: whether a holder may move, drag start and
 * end (holder may be null), and moves or removals by position.
 */
package com.sina.mail.list.view

import android.support.v7.widget.RecyclerView

interface ElementEditListener {
    fun canMove(vh: RecyclerView.ViewHolder): Boolean
    fun onDragStart(vh: RecyclerView.ViewHolder?)
    fun onDragEnd(vh: RecyclerView.ViewHolder?)
    fun moveItem(fromPosition: Int, toPosition: Int)
    fun removeItem(position: Int)
}
