/*
 * A read-only RecyclerView that shows a short preview of MailElement items. setElements copies the
 * input, updateDisplayElements picks and trims clones into displayElements, and the inner adapter
 * binds each clone through a binder chosen by the element's type. initialize must be called before
 * rows can appear, since it installs the layout manager, the shared holder pool and the adapter.
 * Touches are never consumed, so the group does not scroll or react on its own.
 */
package com.sina.mail.list.view

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.sina.lib.common.util.DrawableTinter
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement

class SlistListItemTextGroup : RecyclerView {

    /**
     * The list last passed to setElements; only updateDisplayElements reads it.
     */
    private val elements = mutableListOf<MailElement>()
    /**
     * Trimmed clones that the adapter shows; rebuilt from elements on every setElements call.
     */
    private val displayElements = mutableListOf<MailElement>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Fixed size, no focus and no nested scrolling keep this inner list from taking focus or
     * scroll gestures from the view it sits in.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setHasFixedSize(true)
        isFocusable = false
        isFocusableInTouchMode = false
        isNestedScrollingEnabled = false
    }

    /**
     * Each row reports the given type, so holders are pooled under that type and can be shared
     * with other groups that use the same viewPool.
     */
    fun initialize(type: Int, viewPool: RecyclerView.RecycledViewPool) {
        layoutManager = LinearLayoutManager(context)
        setRecycledViewPool(viewPool)
        adapter = ElementAdapter(type)
    }

    /**
     * Null or empty input clears the preview. Shown rows are clones, so later changes to the
     * caller's items are not seen until the next call.
     */
    fun setElements(items: List<MailElement>?) {
        elements.clear()

        if (items != null) {
            elements.addAll(items)
        }

        updateDisplayElements()

        adapter?.notifyDataSetChanged()
    }


    /**
     * Builds at most 5 rows whose combined text is cut at about 200 characters. For example, texts
     * of 150, 80 and 30 characters give the 150-character row, then the first 50 characters of the
     * second plus the ellipsis string, and the third is dropped.
     */
    private fun updateDisplayElements() {
        displayElements.clear()

        var length = 0

        for (e in elements) {
            // Only non-HTML container elements qualify, and no row is added once 5 rows exist or
            // the running length has reached 200.
            if (!e.isHtml() && e.isContainer() && length < 200 && displayElements.size < 5) {
                val l = e.plain.length

                // Empty texts are skipped and do not use up one of the 5 rows.
                if (l == 0)
                    continue

                // The clone is what gets trimmed, so the caller's element keeps its full text.
                val c = e.clone()

                // Since length is below 200 and l is larger than the space left, the substring end
                // is always within the text.
                if (l + length > 200) {
                    e.plain.let {
                        c.plain = it.substring(0, (200 - length))
                    }

                    c.plain = c.plain + context.getString(R.string.ellipsize)
                }

                displayElements.add(c)

                // The ellipsis is counted too, so after a cut the length is at least 200 and the
                // loop adds no further rows.
                length += c.plain.length
            }
        }
    }

    /**
     * Returning false leaves every touch unconsumed, so rows never scroll or respond and the event
     * goes back up to the parent views.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // ** Do nothing!!!
        return false
    }

    private inner class ElementAdapter(val viewType: Int) : RecyclerView.Adapter<ElementViewHolder>() {

        override fun getItemViewType(position: Int): Int = viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElementViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_slist_item_text_not_editable, parent, false)
            return ElementViewHolder(view)
        }

        override fun getItemCount(): Int = displayElements.size

        override fun onBindViewHolder(holder: ElementViewHolder, position: Int) {
            val e = displayElements[position]
            // A new binder is created on each bind: type 2 uses TitleBinder, 3 CheckedBinder, 5
            // PointBinder, and any other type the base ElementBinder.
            when (e.type) {
                2 -> {
                    TitleBinder().bind(holder, e)
                }
                3 -> {
                    CheckedBinder().bind(holder, e)
                }
                5 -> {
                    PointBinder().bind(holder, e)
                }
                else -> {
                    ElementBinder().bind(holder, e)
                }
            }
        }

    }

    private class ElementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconLeft = itemView.findViewById<AppCompatImageView>(R.id.iconLeft)!!
        val contentView = itemView.findViewById<AppCompatTextView>(R.id.tvElementContent)!!
    }

    /**
     * Every binder sets the text, color, size, typeface and icon each time, base values first.
     * This matters because recycled holders would otherwise keep a previous row's style.
     */
    private open class ElementBinder {
        open fun bind(holder: ElementViewHolder, element: MailElement) {
            bindText(holder.contentView, element)
            applyIconStyle(holder.iconLeft, element)
        }

        open fun bindText(tv: AppCompatTextView, element: MailElement) {
            tv.text = element.plain
            applyTextStyle(tv, element)
        }

        open fun applyTextStyle(tv: AppCompatTextView, element: MailElement) {
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.textContent))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.context.resources.getDimension(R.dimen.textContent))
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        /**
         * The base icon is hidden and not clickable; subclasses call super first and then show
         * their own icon.
         */
        open fun applyIconStyle(iconLeft: AppCompatImageView, element: MailElement) {
            iconLeft.isClickable = false
            iconLeft.visibility = View.GONE
        }
    }

    private class TitleBinder : ElementBinder() {
        override fun applyTextStyle(tv: AppCompatTextView, element: MailElement) {
            super.applyTextStyle(tv, element)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.context.resources.getDimension(R.dimen.textTitleS))
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }

    /**
     * Checked items get the assist color and a tinted icon_right; unchecked items get the content
     * color and icon_uncheck.
     */
    private class CheckedBinder : ElementBinder() {
        override fun applyTextStyle(tv: AppCompatTextView, element: MailElement) {
            super.applyTextStyle(tv, element)
            val c = tv.context
            if (element.isChecked()) {
                tv.setTextColor(ContextCompat.getColor(c, R.color.textAssist))
            } else {
                tv.setTextColor(ContextCompat.getColor(c, R.color.textContent))
            }
        }

        override fun applyIconStyle(iconLeft: AppCompatImageView, element: MailElement) {
            super.applyIconStyle(iconLeft, element)
            iconLeft.visibility = View.VISIBLE
            val c = iconLeft.context
            if (element.isChecked()) {
                iconLeft.setImageDrawable(DrawableTinter.getTintedDrawable(c, R.drawable.icon_right, R.color.colorPrimary))
            } else {
                iconLeft.setImageResource(R.drawable.icon_uncheck)
            }
        }
    }

    private class PointBinder : ElementBinder() {
        override fun applyIconStyle(iconLeft: AppCompatImageView, element: MailElement) {
            super.applyIconStyle(iconLeft, element)
            iconLeft.visibility = View.VISIBLE
            iconLeft.setImageResource(R.drawable.icon_ul_point)
        }
    }
}
