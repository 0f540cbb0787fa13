package com.sina.mail.list.view

import android.view.View
import android.widget.TextView

class SubjectViewUtil {
    companion object {
        @JvmStatic
        fun setVisible(view: View, isVisible: Boolean) {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        /**
         * A view that is not editable takes no clicks, so its subject cannot be changed from it.
         */
        @JvmStatic
        fun bindEditable(view: View, editable: Boolean) {
            view.isClickable = editable
        }

        /**
         * The layout's hint is kept in the view's tag while it is hidden, so showing it again puts
         * the same hint back.
         */
        @JvmStatic
        fun bindHint(view: TextView, showHint: Boolean) {
            if (view.tag == null) view.tag = view.hint ?: ""
            view.hint = if (showHint) view.tag as CharSequence else null
        }
    }
}
