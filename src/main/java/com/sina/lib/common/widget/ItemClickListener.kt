/*
 * Callback receiving the clicked view and its item position.
 */
package com.sina.lib.common.widget

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
