/*
 * Backs a RecyclerView of thread summaries with PersonalSlistListHolder rows. Each row's data
 * binding gets the current account, the item, the display flag and a subject looked up from
 * SubjectRepository. New lists go to a DiffHelper through submitList. onDiffResult then swaps the
 * backing data and replays the diff through updateCallback, which shifts every position by the
 * header count. One RecycledViewPool is shared by all holders, and the autoScroll flag lets the
 * next single insert at the top scroll the list there.
 */
package com.sina.mail.list.controller.slist

import android.databinding.DataBindingUtil
import android.support.annotation.LayoutRes
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sina.lib.common.widget.recyclerview.DiffHelper
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SubjectRepository

class PersonalSlistListAdapter(private var account: Folder, private var displayFlag: Boolean = true, private val listener: OnItemActionListener) :
        BaseQuickAdapter<ThreadSummary, BaseViewHolder>(R.layout.item_slist_list), DiffHelper.Listener<ThreadSummary> {

    /**
     * Holders for item_slist_list come from createPersonalHolder, so the cast holds for that
     * layout.
     */
    override fun convert(helper: BaseViewHolder, item: ThreadSummary) {
        bindItem(helper as PersonalSlistListHolder, item)
    }

    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
        return createPersonalHolder(parent, layoutResId)
    }

    fun setDisplayFlag(value: Boolean) {
        displayFlag = value
    }

    /**
     * onInserted reads this flag and then clears it after any insert, so it must be set again
     * before each update that should scroll.
     */
    private var autoScroll: Boolean = false

    fun setAutoScroll(value: Boolean) {
        autoScroll = value
    }

    fun isAutoScroll() = autoScroll

    interface OnItemActionListener {
        fun onItemClick(host: View, uuid: String)
        fun onSubjectClick(subject: ThreadSummary)
        fun onShareClick(uuid: String)
        fun onMoreClick(uuid: String)
    }

    protected fun createPersonalHolder(parent: ViewGroup, @LayoutRes layoutResId: Int): PersonalSlistListHolder {
        return when (layoutResId) {
            // Passes 1 and 2 as the holder's maxColumn and maxColumnWhenThumbnail, plus the shared
            // viewPool so nested image views are reused across rows.
            R.layout.item_slist_list -> PersonalSlistListHolder(1, 2, viewPool, DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutResId, parent, false), listener)
            else -> super.createBaseViewHolder(parent, layoutResId) as PersonalSlistListHolder
        }
    }

    protected fun bindItem(holder: PersonalSlistListHolder, item: ThreadSummary) {
        holder.binding.cacheRecord = account
        holder.binding.slistItem = item
        holder.binding.selected = displayFlag
        // The subject is looked up on every bind using the current account's id, so setAccount
        // changes what every row shows.
        holder.binding.itemModel = SubjectRepository.findSubjectBySid(item.subjectId, account.id)
        // Applies the bindings at once so a recycled row is not drawn with the previous item's
        // values.
        holder.binding.executePendingBindings()
    }



    ///////////////////////////////////////////////////////////////////////////
    // some common 'helper'
    ///////////////////////////////////////////////////////////////////////////

    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Items match by uuid, but contents compare by reference. A new object with the same uuid
     * therefore always counts as changed and its row is rebound, using the default change payload.
     */
    private val diffHelper = DiffHelper(object : DiffUtil.ItemCallback<ThreadSummary>() {
        override fun areItemsTheSame(oldItem: ThreadSummary, newItem: ThreadSummary): Boolean {
            return oldItem.uuid == newItem.uuid
        }

        override fun getChangePayload(oldItem: ThreadSummary, newItem: ThreadSummary): Any? {
            return super.getChangePayload(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: ThreadSummary, newItem: ThreadSummary): Boolean {
            return oldItem === newItem
        }

    })

    /**
     * The current data list and this adapter go to DiffHelper, and the result comes back through
     * onDiffResult.
     */
    fun submitList(newList: List<ThreadSummary>) {
        diffHelper.submitList(data, newList, this)
    }

    override fun onDiffResult(result: DiffUtil.DiffResult, newList: List<ThreadSummary>) {
        // List equality compares elements, so the copy is skipped when the new list already holds
        // the same items; the diff is dispatched either way.
        if (data != newList) {
            data.clear()
            data.addAll(newList)
        }
        result.dispatchUpdatesTo(updateCallback)
    }

    /**
     * DiffUtil positions index the data list, while adapter positions count headers first. With
     * one header, data index 0 becomes adapter position 1.
     */
    private fun withHeaderOffset(position: Int) = position + headerLayoutCount

    private val updateCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {

            notifyItemRangeInserted(withHeaderOffset(position), count)

            // Scrolls only when exactly one item lands at the top, for example a single new thread
            // prepended to the list.
            if (position == 0 && count == 1 && autoScroll) {
                recyclerView?.scrollToPosition(withHeaderOffset(position))
            }
            autoScroll = false
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(withHeaderOffset(fromPosition), withHeaderOffset(toPosition))
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(withHeaderOffset(position), count, payload)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(withHeaderOffset(position), count)
        }
    }

    init {
        // View types 1 and 2 in the shared pool each keep up to 10 spare views.
        viewPool.setMaxRecycledViews(1, 10)
        viewPool.setMaxRecycledViews(2, 10)
    }

    ///////////////////////////////////////////////////////////////////////////
    // functions for some single slist item
    ///////////////////////////////////////////////////////////////////////////


    fun setAccount(account: Folder) {
        this.account = account
        notifyDataSetChanged()
    }

    fun notifySubjectChanged(subject: Mailbox) {
        val positions = mutableListOf<Int>()

        for (index in 0 until data.size) {
            // A row matches when its subjectId equals the mailbox's folder and its authorId equals
            // its sendTime. Each matching row is refreshed on its own.
            if (data[index].subjectId == subject.folder && data[index].authorId == subject.sendTime) {
                positions.add(index)
            }
        }

        if (positions.size > 0) {
            positions.forEach {
                notifyItemChanged(withHeaderOffset(it))
            }
        }
    }
}
