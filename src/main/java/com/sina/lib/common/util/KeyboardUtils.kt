package com.sina.lib.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard.
 */
object KeyboardUtils {

    /**
     * Focuses [editText] and opens the keyboard for it. When the view is not shown yet
     * ([viewShowed] false) the request waits until the view has been laid out.
     */
    @JvmStatic
    fun showSoftInput(activity: Activity, editText: EditText, viewShowed: Boolean) {
        val show = Runnable {
            // Making the view focusable first lets requestFocus succeed on a view that was not
            // focusable.
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
        if (viewShowed) {
            show.run()
        } else {
            // Posting runs the request after the pending layout, when the view can take focus.
            editText.post(show)
        }
    }

    /**
     * Hides the keyboard attached to the window of [view].
     */
    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token selects the window, so any view attached to it will do.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard of the activity's window, whichever view has the focus.
     */
    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) {
        // Falls back to the decor view when nothing has focus; it belongs to the same window.
        val view = activity.currentFocus ?: activity.window.decorView
        hideSoftInput(view)
    }
}
