package com.sina.mail.list.view

import android.support.v7.widget.RecyclerView

/**
 * Callbacks for editing rows: swipe permission, selection state, moves and dismissals.
 */
interface ElementEditListener {
    fun canSwipe(vh: RecyclerView.ViewHolder): Boolean
    fun onSelected(vh: RecyclerView.ViewHolder)
    fun onClear(vh: RecyclerView.ViewHolder)
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
}
