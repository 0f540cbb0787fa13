package com.sina.mail.list.view

import android.content.Context
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet

/**
 * On-screen PIN pad of the app protect screen. The keys of R.xml.keyboard carry their digits as
 * output text, so input arrives through OnKeyboardActionListener.onText; the key preview popup is
 * off, as on a PIN pad.
 */
class CustomeKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : KeyboardView(context, attrs, defStyleAttr) {

    init {
        isPreviewEnabled = false
    }
}
