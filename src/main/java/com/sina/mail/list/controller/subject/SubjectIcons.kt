/*
 * Maps a subject's folder and visibility flag to a drawable and builds its display title, so list
 * rows and title bars can render a subject from a Mailbox. getIconResId picks the resource,
 * getIconDrawable loads it, and applyIconTo places it at the start of a text view.
 */
package com.sina.mail.list.controller.subject

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.Mailbox

class SubjectIcons {
    companion object {
        @DrawableRes
        fun getIconResId(folder: String?, isPublic: Boolean?): Int {
            // Order matters: "inbox" wins regardless of isPublic, and a null flag comes next, so
            // ("work", false) yields icon_lock while ("inbox", false) still yields btn_unbox.
            return when {
                folder == "inbox" -> R.drawable.btn_unbox
                isPublic == null -> R.drawable.icon_add_white
                !isPublic -> R.drawable.icon_lock
                else -> R.drawable.btn_channel_box
            }
        }

        @JvmStatic
        fun getIconDrawable(context: Context, folder: String?, isPublic: Boolean?): Drawable? {
            return ContextCompat.getDrawable(context, getIconResId(folder, isPublic))
        }

        @JvmStatic
        fun getDisplayTitle(context: Context, subject: Mailbox?, truncateTail: Int, autoName: Boolean): String {
            // A null subject or a null folder gives an empty title, and autoName only affects the
            // inbox.
            return when (subject?.folder) {
                null -> ""
                "inbox" -> {
                    if (autoName) context.getString(R.string.put_into_sub)
                    else subject.truncatedSummary(truncateTail)
                }
                else -> {
                    subject.truncatedSummary(truncateTail)
                }
            }
        }

        fun applyIconTo(subject: Mailbox?, textView: FixHorizontalDrTextView) {
            textView.setCompoundDrawablesRelative(getIconDrawable(textView.context, subject?.folder, subject?.isUnread), null, null, null)
        }
    }
}
