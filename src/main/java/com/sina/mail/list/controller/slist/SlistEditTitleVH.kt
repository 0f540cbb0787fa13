/*
 * ViewHolder for the editable title. The text watcher and the editable flag are set once at
 * creation. bind pushes the summary, count and limit into the binding, then flushes it so the
 * views update within the call.
 */
package com.sina.mail.list.controller.slist

import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import com.sina.lib.common.widget.ExtendedEditText
import com.sina.mail.list.R
import com.sina.mail.list.binding.ItemSlistTitleBinding
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.view.SubjectViewUtil

class SlistEditTitleVH(private val binding: ItemSlistTitleBinding, textWatcher: TextWatcher) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.findViewById<ExtendedEditText>(R.id.etSlistTitle).addTextChangedListener(textWatcher)
        binding.editable = true
        binding.executePendingBindings()
    }

    fun bind(slist: ThreadSummary, min: Int, max: Int, detectFocus: Boolean) {
        binding.slistItem = slist
        binding.count = min
        binding.limit = max
        // With detectFocus off, bindHint always gets true; with it on, it gets whether the title
        // has text.
        SubjectViewUtil.bindHint(binding.editText, if (detectFocus) slist.title.isNotEmpty() else true)
        binding.executePendingBindings()
    }
}
