/*
 * Input filter that removes an inserted chunk made only of whitespace when that chunk contains a
 * space.
 */
package com.sina.mail.list.controller.subject

import android.text.InputFilter
import android.text.Spanned

internal class SpaceRemovingFilter : InputFilter {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (source!!.contains(" ")) {
            // The regex must match the whole source, so " " becomes empty while "a b" is returned
            // unchanged.
            return Regex("^\\s+$").replace(source, "")
        } else {
            return null
        }
    }

    companion object {
        val SPACE_FILTER = SpaceRemovingFilter()
    }
}
