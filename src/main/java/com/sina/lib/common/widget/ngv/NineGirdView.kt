/*
 * Shows up to nine image URLs as a grid of three columns that never handles a touch itself.
 * setupGrid must run first, because it installs the layout manager, the shared view pool and the
 * private adapter that setImgUrls and the callback setter both talk to. setImgUrls copies the
 * URLs, picks the height mode and divider for one image or for several, then refreshes. The
 * Callback loads each image and receives the clicks.
 */
package com.sina.lib.common.widget.ngv

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.sina.lib.common.R
import com.sina.lib.common.widget.ClickDelegate
import com.sina.lib.common.widget.HeightModeImageView
import com.sina.lib.common.widget.recyclerview.divider.GridDividerItemDecoration

import kotlin.math.min

class NineGirdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * The adapter holds this same list by reference, so clearing it here also changes what the
     * adapter counts until notifyDataSetChanged runs.
     */
    private val imgUrls: MutableList<String> = ArrayList()
    private val maxImageCount = 9
    private val columnCount = 3

    /**
     * Fixed size keeps adapter changes from resizing the view, and with focus and nested scrolling
     * off the grid takes neither from an enclosing scroller.
     */
    init {
        setHasFixedSize(true)
        isFocusable = false
        isFocusableInTouchMode = false
        isNestedScrollingEnabled = false
    }

    fun setupGrid(viewType: Int, viewPool: RecycledViewPool) {
        val lm = GridLayoutManager(context, columnCount)
        // With exactly one URL the first cell spans all three columns, giving a lone image the
        // full width. Otherwise each cell takes one column.
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (imgUrls.size == 1 && position == 0) {
                    return columnCount
                }
                return 1
            }
        }
        layoutManager = lm
        // The caller supplies the pool, so several grids can reuse the same cells, which the pool
        // keys by the viewType that getItemViewType returns.
        setRecycledViewPool(viewPool)
        adapter = NGVAdapter(viewType, maxImageCount)
    }

    fun setImgUrls(list: MutableList<String>?) {
        val tempAdapter = adapter
        // Before setupGrid the adapter is not an NGVAdapter, and the call does nothing.
        if (tempAdapter is NGVAdapter) {
            imgUrls.clear()
            if (list != null) {
                imgUrls.addAll(list)
            }
            tempAdapter.setImgUrls(imgUrls)

            // a single image gets its own height mode
            val heightMode = if (imgUrls.size == 1) {
                HeightModeImageView.HEIGHT_MODE_IMAGE
            } else {
                HeightModeImageView.HEIGHT_MODE_SQUARE
            }
            tempAdapter.setHeightMode(heightMode)

            // Here spanCount only decides the divider: a single image gets none, and several
            // images get a GridDividerItemDecoration.
            val spanCount = if (imgUrls.size == 1) {
                1
            } else {
                columnCount
            }

            // Only index 0 is checked, so repeated calls add the divider at most once. For
            // example, 3 URLs adds it and a later single URL removes it.
            var decoration: ItemDecoration? = null
            if (itemDecorationCount > 0) {
                decoration = getItemDecorationAt(0)
            }

            if (spanCount > 1) {
                if (decoration == null) {
                    decoration = GridDividerItemDecoration(spanCount, columnCount)
                    addItemDecoration(decoration)
                }
            } else {
                if (decoration != null) {
                    removeItemDecoration(decoration)
                }
            }

            tempAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The setter casts adapter to NGVAdapter, so it must be set after setupGrid; on a null or
     * different adapter the cast throws.
     */
    var callback: Callback? = null
        set(value) {
            field = value
            (adapter as NGVAdapter).setListener(value)
        }

    interface Callback {
        fun bindImage(ngvImageView: AppCompatImageView, url: String, heightMode: Int)
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
    }

    private class NGVAdapter(val viewType: Int, val maxCount: Int)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var listener: Callback? = null
        private var heightMode = HeightModeImageView.HEIGHT_MODE_SQUARE
        private var imgUrls: List<String>? = null

        fun setListener(l: Callback?) {
            listener = l
        }

        fun setImgUrls(list: List<String>?) {
            imgUrls = list
        }

        fun setHeightMode(hm: Int) {
            heightMode = hm
        }

        /**
         * The count is capped at maxCount, so 12 URLs show 9 cells, and a null list counts as 0.
         */
        override fun getItemCount(): Int {
            val thisList = imgUrls
            val count = thisList?.size ?: 0
            return min(count, maxCount)
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as NGVViewHolder, position)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): NGVViewHolder {
            return NGVViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.ngv_image_view, parent, false) as NGVImageView
            ).also {
                it.imageView.setHeightMode(heightMode)
            }
        }

        fun bindHolder(holder: NGVViewHolder, position: Int) {
            val thisList = imgUrls ?: return
            val view = holder.imageView
            // A reused cell may carry the mode of an earlier list, or of another grid sharing the
            // pool.
            if (view.getHeightMode() != heightMode) {
                view.setHeightMode(heightMode)
            }
            // When the URLs overflow, only the last visible cell gets the full count. With 12
            // URLs, position 8 gets 12 and every other cell gets 0.
            if (position == maxCount - 1 && thisList.size > maxCount) {
                view.setTotalNum(thisList.size)
            } else {
                view.setTotalNum(0)
            }
            listener?.bindImage(view, thisList[position], heightMode)
            // The listener is refreshed on every bind, so a reused cell reports to this grid's
            // current callback.
            holder.setListener(listener)
        }
    }

    private class NGVViewHolder(val imageView: NGVImageView)
        : RecyclerView.ViewHolder(imageView), OnClickListener, OnLongClickListener {

        private var listener: Callback? = null

        init {
            itemView.setOnClickListener(ClickDelegate(this))
            itemView.setOnLongClickListener(this)
        }

        fun setListener(listener: Callback?) {
            this.listener = listener
        }

        override fun onClick(v: View?) {
            // adapterPosition is read at click time, so it reflects where the cell is after any
            // updates.
            listener?.onItemClick(adapterPosition)
        }

        override fun onLongClick(v: View?): Boolean {
            listener?.onItemLongClick(adapterPosition)
            return true
        }
    }

    /**
     * Taps on cells reach the cells' own listeners, and events that come to the grid itself are
     * not consumed, so they go back to the parent.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return false
    }
}
