/*
 * Binds a MailElement onto an SlistElementVH row in a fixed order: indent and fold control, then
 * styled text, then the leading icon. Subclasses change only the text style or the leading icon by
 * overriding the protected open hooks, because the fold step is private. Each bound row is reset
 * to text mode with its image container hidden.
 */
package com.sina.mail.list.controller.slist

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.TypedValue
import android.view.View
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement

open class DefaultElementBinder : ElementBinder {

    override fun bindElement(holder: RecyclerView.ViewHolder, element: MailElement, editable: Boolean) {
        // Holders of any other type are skipped without error, so nothing on that row is changed.
        if (holder !is SlistElementVH) return
        bindFoldControl(holder, element)
        bindText(holder, element, editable)
        bindLeadingIcon(holder, element)
    }

    /**
     * The indent is 64 per level, so indent 2 gives a minimum width of 128. Rows without a fold
     * control use INVISIBLE, not GONE, so the button still takes up its space.
     */
    private fun bindFoldControl(vh: SlistElementVH, element: MailElement) {
        vh.containerText.visibility = View.VISIBLE
        vh.containerImg.visibility = View.GONE
        // Indent
        vh.spaceIndent.minimumWidth = element.indent * 64
        // Fold
        if (element.hasFoldControl) {
            vh.btnFold.visibility = View.VISIBLE
            if (element.isFolded) vh.btnFold.text = "展"
            else vh.btnFold.text = "缩"
        } else vh.btnFold.visibility = View.INVISIBLE
    }

    protected open fun bindText(holder: SlistElementVH, element: MailElement, editable: Boolean) {
        val content = holder.contentEdit
        applyTextStyle(content, element)
        content.setEditable(editable)

        // Non-empty html takes priority over plain text and is parsed into styled text before
        // display.
        if(element.html.isNotEmpty()){
            content.setText(Html.fromHtml(element.html))
        }else{
            content.setText(element.text)
        }
        // Both branches set a color, because a reused view would otherwise keep the color from its
        // last binding. Checked elements get the assist color.
        if (element.isChecked) {
            content.setTextColor(
                    ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.textAssist
                    )
            )
        } else {
            content.setTextColor(
                    ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.textContent
                    )
            )
        }
    }

    protected open fun bindLeadingIcon(holder: SlistElementVH, element: MailElement) {
        holder.iconLeft.visibility = View.GONE
    }

    protected open fun applyTextStyle(et: AppCompatEditText, element: MailElement) {
        et.apply {
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX, and the
            // typeface is reset to NORMAL on every bind.
            val size = this.context.resources.getDimension(R.dimen.textContent)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
