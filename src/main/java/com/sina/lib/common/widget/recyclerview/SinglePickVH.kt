/*
 * Holds the views of one single-pick list row and reports taps on the row, its left icon or its
 * right icon to one item-click listener, together with the tapped view and the row's adapter
 * position.
 */
package com.sina.lib.common.widget.recyclerview

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.sina.lib.common.R
import com.sina.lib.common.widget.ClickDelegate
import com.sina.lib.common.widget.ItemClickListener

class SinglePickVH(v: View, listener: ItemClickListener) : RecyclerView.ViewHolder(v), View.OnClickListener {

    val leftIcon: AppCompatImageView = v.findViewById(R.id.icSinglePickLeft)
    val contentText: AppCompatTextView = v.findViewById(R.id.tvSinglePickContent)
    val subContentText: AppCompatTextView = v.findViewById(R.id.tvSinglePickSubContent)
    val rightIcon: AppCompatImageView = v.findViewById(R.id.icSinglePickRight)
    private val clickHandler = ClickDelegate(this)
    private val clickListener = listener

    init {
        // The row and both icons share one handler, and the view passed on lets the listener tell
        // which of the three was tapped.
        v.setOnClickListener(clickHandler)
        leftIcon.setOnClickListener(clickHandler)
        rightIcon.setOnClickListener(clickHandler)
    }

    override fun onClick(v: View) {
        // adapterPosition is read at tap time, so it follows moves since binding; it is
        // RecyclerView.NO_POSITION (-1) when the row has no current position.
        clickListener.onItemClick(v, adapterPosition)
    }
}
