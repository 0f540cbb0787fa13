/*
 * Reuses the default element binding but shows a fixed bullet drawable as a non-clickable leading
 * icon instead of hiding it.
 */
package com.sina.mail.list.controller.slist

import android.view.View
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement

class BulletElementBinder : DefaultElementBinder() {

    override fun bindLeadingIcon(holder: SlistElementVH, element: MailElement) {
        holder.iconLeft.apply {
            isClickable = false
            visibility = View.VISIBLE
            setImageResource(R.drawable.icon_ul_point)
        }
    }
}
