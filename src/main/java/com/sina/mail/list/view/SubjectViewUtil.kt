package com.sina.mail.list.view

import android.view.View

class SubjectViewUtil {
    companion object {
        @JvmStatic
        fun setVisible(view: View, isVisible: Boolean) {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
}
