/*
 * Contract for binders that paint one MailElement onto a RecyclerView holder.
 */
package com.sina.mail.list.controller.slist

import android.support.v7.widget.RecyclerView
import com.sina.mail.list.model.entity.MailElement

interface ElementBinder {
    fun bindElement(holder: RecyclerView.ViewHolder, element: MailElement, editable: Boolean)
}
