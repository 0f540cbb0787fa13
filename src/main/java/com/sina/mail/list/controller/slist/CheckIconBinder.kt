/*
 * Shows the leading icon according to element.isChecked: the drawable DrawableTinter returns for
 * icon_right and colorPrimary when checked, icon_uncheck otherwise.
 */
package com.sina.mail.list.controller.slist

import android.view.View
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement
import com.sina.lib.common.util.DrawableTinter

class CheckIconBinder : DefaultElementBinder() {
    override fun bindLeadingIcon(holder: SlistElementVH, element: MailElement) {
        holder.iconLeft.apply {
            visibility = View.VISIBLE

            // Clickable so taps reach SlistElementVH.onClick, which reports onCheckToggled.
            isClickable = true
            if (element.isChecked) {
                val drawable = DrawableTinter.getTintedDrawable(this.context, R.drawable.icon_right, R.color.colorPrimary)
                setImageDrawable(drawable)
            } else {
                setImageResource(R.drawable.icon_uncheck)
            }
        }
    }
}
