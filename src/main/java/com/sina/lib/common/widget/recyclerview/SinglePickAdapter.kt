/*
 * Binds SinglePickDataInfo rows, each with a left icon, text, optional subtext and a right icon,
 * in one of two modes that setData chooses. In plain mode a row tap calls onItemClick. In
 * selectable mode a tap moves the single selection, and the right icon marks the chosen row.
 * onItemClick(View, Int) maps the tapped view's id to a listener method. Icon widths are fixed
 * when each holder is created.
 */
package com.sina.lib.common.widget.recyclerview

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sina.lib.common.R
import com.sina.lib.common.widget.ItemClickListener

/**
 * 单选列表
 * 支持三段式布局
 * 支持右侧icon消失状态的单选，以及常驻状态
 * 开发时注意Item的点击回调
 * @see SimpleListener
 */
open class SinglePickAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemClickListener {

    /**
     * This list is public and mutable. Edits made to it directly are not announced to
     * RecyclerView, whereas setData notifies.
     */
    val data: MutableList<SinglePickDataInfo> = ArrayList()
    private var selectable = false
    /**
     * A value of -1 means no row is selected, and the selection is only drawn while selectable is
     * true.
     */
    private var selectedPosition = -1
    var listener: OnItemActionListener? = null
    /**
     * 统一左侧icon距离录各个View的距离
     * 为保证完全统一，使用固定宽度
     */
    var leftWidth = -1
    /**
     * 统一右侧icon距离录各个View的距离
     * 为保证完全统一，使用固定宽度
     */
    var rightWidth = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SinglePickVH {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as SinglePickVH, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * 设置数据
     * @param selectable 是否可以单选
     */
    fun setData(
            data: List<SinglePickDataInfo>?,
            selectable: Boolean = false,
            selectedPosition: Int = -1
    ) {
        // The rows are copied, so later edits to the caller's list do not reach the adapter, and a
        // null or empty list clears the adapter.
        this.data.clear()
        if (data != null && data.isNotEmpty()) {
            this.data.addAll(data)
        }
        this.selectable = selectable
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * 需要将setData的selectable设置为true，选中状态才会显示
     */
    fun setSelectedPosition(position: Int) {
        // Only the old and new rows are rebound: moving from 2 to 5 refreshes rows 2 and 5, and
        // moving from -1 refreshes only the new row.
        if (selectedPosition != position) {
            val lastPosition = selectedPosition
            selectedPosition = position
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition)
            }
            notifyItemChanged(position)
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): SinglePickVH {
        val vh = SinglePickVH(
                LayoutInflater.from(parent.context).inflate(R.layout.item_single_pick, parent, false),
                this
        )
        // Each width above zero is padded by commonMargin on both sides. If commonMargin were
        // 12px, leftWidth 24 would make the left icon 48px wide. The default -1 keeps the layout's
        // own width, and only holders created afterwards see a change.
        val defaultLeft: Int = parent.context.resources.getDimensionPixelSize(R.dimen.commonMargin)
        if (leftWidth > 0) {
            vh.leftIcon.layoutParams = vh.leftIcon.layoutParams.also {
                it.width = defaultLeft * 2 + leftWidth
            }
        }
        if (rightWidth > 0) {
            vh.rightIcon.layoutParams = vh.rightIcon.layoutParams.also {
                it.width = defaultLeft * 2 + rightWidth
            }
        }
        return vh
    }

    /**
     * The defaults do nothing, and onRightIconClick routes to onItemMenuClick, so subclasses
     * override that instead.
     */
    open class SimpleListener : OnItemActionListener {
        override fun onItemClick(position: Int, value: String?) {}

        override fun onItemSelected(position: Int, value: String?) {}

        override fun onLeftIconClick(position: Int, value: String?) {}

        /**
         * The right icon is the row's "more" menu.
         */
        override fun onRightIconClick(position: Int, value: String?) {
            onItemMenuClick(position, value)
        }

        open fun onItemMenuClick(position: Int, value: String?) {}
    }

    interface OnItemActionListener {
        /**
         * 注意此处仅限不可选模式，即[selectable]为false下的列表单击事件
         * @param position 单击事件Item的position
         */
        fun onItemClick(position: Int, value: String?)

        /**
         * 注意此处是可选模式，即[selectable]为true下的列表单击事件
         * @param position 单击事件Item的position
         */
        fun onItemSelected(position: Int, value: String?)

        /**
         * @param position Item的position
         */
        fun onLeftIconClick(position: Int, value: String?) {}

        /**
         * @param position Item的position
         */
        fun onRightIconClick(position: Int, value: String?) {}

        /**
         * A selectable row was picked (reported by [onItemSelected] handlers).
         */
        fun onItemPicked(position: Int, value: String?) {}

        fun onItemDeselected(position: Int, value: String?) {}

        /**
         * A plain row click that also closes the list's popup.
         */
        fun onItemClick2(position: Int, value: String?) {}
    }

    /**
     * WrongConstant is suppressed because visibility is assigned from plain Int fields that lint
     * cannot tie to View's constants.
     */
    @SuppressLint("WrongConstant")
    fun bindViewHolder(holder: SinglePickVH, position: Int) {
        val item = data[position]
        holder.leftIcon.setImageResource(item.leftIconRes)
        // Any value other than VISIBLE, INVISIBLE or GONE, such as the default -1, falls back to
        // VISIBLE for the left icon.
        if (isValidVisibility(item.leftVisibility)) {
            holder.leftIcon.visibility = item.leftVisibility
        } else {
            holder.leftIcon.visibility = View.VISIBLE
        }

        holder.contentText.text = item.content
        holder.subContentText.text = item.subContent
        // A null subContent hides the second line with GONE, so it takes no space, while an empty
        // string still shows it.
        if (item.subContent != null) {
            holder.subContentText.visibility = View.VISIBLE
        } else {
            holder.subContentText.visibility = View.GONE
        }

        holder.rightIcon.setImageResource(item.rightIconRes)
        if (isValidVisibility(item.rightVisibility)) {
            holder.rightIcon.visibility = item.rightVisibility
        } else {
            // Without a valid explicit visibility, the right icon becomes the selection mark:
            // VISIBLE on the selected row and INVISIBLE, which keeps its space, on the others. In
            // plain mode it is GONE.
            if (selectable) {
                if (selectedPosition == position) {
                    holder.rightIcon.visibility = View.VISIBLE
                } else {
                    holder.rightIcon.visibility = View.INVISIBLE
                }
            } else {
                holder.rightIcon.visibility = View.GONE
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        when (view.id) {
            R.id.singlePickItemContainer -> {
                if (!selectable) {
                    listener?.onItemClick(position, data[position].value)
                } else {
                    // Tapping the row that is already selected does nothing, so a tap never clears
                    // the selection.
                    if (selectedPosition != position) {
                        setSelectedPosition(position)
                        listener?.onItemSelected(position, data[position].value)
                    }
                }
            }
            // Icon taps are reported in both modes and do not change the selection.
            R.id.icSinglePickLeft -> {
                listener?.onLeftIconClick(position, data[position].value)
            }
            R.id.icSinglePickRight -> {
                listener?.onRightIconClick(position, data[position].value)
            }
        }
    }

    private fun isValidVisibility(visibility: Int): Boolean {
        return visibility == View.VISIBLE
                || visibility == View.INVISIBLE
                || visibility == View.GONE
    }
}
