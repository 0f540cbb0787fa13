/*
 * View holder for one thread summary row. init wires the image grid and the text group to the
 * shared pool and routes four clickable views to onClick. onClick forwards the bound item or its
 * uuid to the adapter's OnItemActionListener. As the NineGirdView.Callback, the holder loads grid
 * images with Glide at a size chosen by tag and opens the image browser on taps and long presses.
 * Every handler reads binding.slistItem, so each one depends on the adapter having bound an item
 * first.
 */
package com.sina.mail.list.controller.slist

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.lib.common.widget.ngv.NineGirdView
import com.sina.mail.list.R
import com.sina.mail.list.binding.ItemSlistListBinding
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.utils.ImageBrowserHelper
import com.sina.mail.list.view.SlistListItemTextGroup

class PersonalSlistListHolder(maxColumn: Int, maxColumnWhenThumbnail: Int, viewPool: RecyclerView.RecycledViewPool, val binding: ItemSlistListBinding, private val listener: PersonalSlistListAdapter.OnItemActionListener) :
        BaseViewHolder(binding.root), View.OnClickListener, NineGirdView.Callback {

    init {
        binding.root.findViewById<NineGirdView>(R.id.slistListItemNGV).apply {
            setupGrid(maxColumn, viewPool)
            callback = this@PersonalSlistListHolder
        }
        binding.root.findViewById<SlistListItemTextGroup>(R.id.slistListItemTextGroup).initialize(maxColumnWhenThumbnail, viewPool)
        binding.root.findViewById<LinearLayout>(R.id.slistListItemContainer).setOnClickListener(this)
        binding.root.findViewById<FixHorizontalDrTextView>(R.id.btnSlistSubject).setOnClickListener(this)
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistShare).setOnClickListener(this)
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistMore).setOnClickListener(this)
    }

    override fun bindImage(iv: AppCompatImageView, url: String, tag: Int) {
        val width: Int
        val height: Int


        // Tag 1 loads at most 320x320, and any other tag at most 960x1440. The override caps the
        // decode size, and centerInside keeps the aspect ratio inside that box.
        if (tag == 1) {
            // small image
            width = 320
            height = 320

        } else {

            // pic
            width = 960
            height = 1440
        }

        Glide.with(iv.context).load(url).apply((RequestOptions()).override(width, height).placeholder(R.drawable.icon_unloadimg).error(R.drawable.icon_unloadimg).centerInside())
                .into(iv)
    }

    override fun onItemClick(index: Int) {
        val slist = binding.slistItem ?: return
        val list  = ThreadSummary.parseImageList(slist.elements)
        // Index 8 with more than nine images opens the full preview instead of a single image. For
        // example, 12 images and a tap on index 8 go to the preview, while exactly nine images
        // open index 8 alone.
        if (index == 8 && list.size > 9) { // preview
            ImageBrowserHelper.openImageBrowserPreview(itemView.context, list, -1)
        } else { // single
            ImageBrowserHelper.openImageBrowserSingle(itemView.context, list, index)
        }
    }

    override fun onItemLongClick(index: Int) {
        val slist = binding.slistItem ?: return
        val list  = ThreadSummary.parseImageList(slist.elements)
        // Same rule as onItemClick, except that a long press on any other cell opens the preview
        // at that cell.
        if (index == 8 && list.size > 9) { // preview
            ImageBrowserHelper.openImageBrowserPreview(itemView.context, list, -1)
        } else {
            ImageBrowserHelper.openImageBrowserPreview(itemView.context, list, index)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSlistSubject -> {
                // The !! throws if a view is clicked before an item is bound.
                listener.onSubjectClick(binding.slistItem!!)
            }
            R.id.slistListItemContainer -> {
                listener.onItemClick(itemView, binding.slistItem!!.uuid)
            }
            R.id.btnSlistShare -> {
                listener.onShareClick(binding.slistItem!!.uuid)
            }
            R.id.btnSlistMore -> {
                listener.onMoreClick(binding.slistItem!!.uuid)
            }
        }
    }
}
