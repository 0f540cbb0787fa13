package com.sina.lib.common.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches an activity's window layout to tell when the soft keyboard opens or closes, and reports
 * it with the keyboard height to the listeners.
 */
class KeyboardManager(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        /**
         * @param h keyboard height in px
         */
        fun onKeyboardShow(h: Int) {}

        fun onKeyboardHide() {}
    }

    private val rootView: View = activity.window.decorView
    private val listeners = ArrayList<KeyboardListener>()
    private val visibleFrame = Rect()

    var isKeyboardShown = false
        private set

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val rootHeight = rootView.rootView.height
        // This is the height hidden below the visible frame. Example: root 2000 px and visible
        // bottom 1200 give 800 px, which is above 0.15 × 2000 = 300.
        val keyboardHeight = rootHeight - visibleFrame.bottom
        // Window insets such as the navigation bar stay well under this share of the screen.
        val shown = rootHeight > 0 && keyboardHeight > rootHeight * 0.15
        // Listeners hear only changes, not every layout pass.
        if (shown != isKeyboardShown) {
            isKeyboardShown = shown
            // Iterating a copy lets a listener add or remove listeners while it is being notified.
            for (listener in ArrayList(listeners)) {
                if (shown) {
                    listener.onKeyboardShow(keyboardHeight)
                } else {
                    listener.onKeyboardHide()
                }
            }
        }
    }

    fun addListener(listener: KeyboardListener) {
        // Adding the same listener twice has no effect, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: KeyboardListener) {
        listeners.remove(listener)
    }

    fun hideKeyboard(activity: Activity) {
        KeyboardUtils.hideSoftKeyboard(activity)
    }
}
