/*
 * Receives long presses on an element's view along with the touch point.
 */
package com.sina.mail.list.controller.slist

import android.view.View

interface ElementTouchCallback {
    fun onElementLongPress(v: View?, x: Int, y: Int)
}
