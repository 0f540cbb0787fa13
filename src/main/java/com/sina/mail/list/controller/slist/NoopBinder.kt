/*
 * Binds nothing. BinderRegistry returns it for element type 1, so the holder's views stay as they
 * were.
 */
package com.sina.mail.list.controller.slist

import android.support.v7.widget.RecyclerView
import com.sina.mail.list.model.entity.MailElement

class NoopBinder : ElementBinder {
    override fun bindElement(holder: RecyclerView.ViewHolder, element: MailElement, editable: Boolean) {

    }
}
