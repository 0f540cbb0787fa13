package com.sina.mail.list.view

/**
 * Declares a single callback reporting the position that gained focus.
 */
interface FocusListener {
    fun onFocus(position: Int)
}
