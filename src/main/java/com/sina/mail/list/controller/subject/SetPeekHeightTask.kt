/*
 * Runnable that sets the bottom sheet peek height of the given view's parent to 1920 pixels when
 * run.
 */
package com.sina.mail.list.controller.subject

import android.support.design.widget.BottomSheetBehavior
import android.view.View

internal class SetPeekHeightTask(private val view: View) : Runnable {

    override fun run() {
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.peekHeight = 1920
    }
}
