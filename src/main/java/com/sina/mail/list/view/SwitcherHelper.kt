/*
 * Makes a group of check boxes act as a single choice in which none checked is also allowed. The
 * helper listens to every box: checking one unchecks the rest and reports onSelected, and
 * unchecking the last checked box reports onNoneSelected. selectById and selectByTag change boxes
 * with all listeners detached, so their own changes do not come back through onCheckedChanged, and
 * then reattach the helper.
 */
package com.sina.mail.list.view

import android.support.annotation.IdRes
import android.support.v7.widget.AppCompatCheckBox
import android.widget.CompoundButton

class SwitcherHelper(
        vararg checkBoxes: AppCompatCheckBox)
    : CompoundButton.OnCheckedChangeListener {

    interface SwitcherListener {
        fun onSelected(button: CompoundButton)
        fun onNoneSelected()
    }

    private var listener: SwitcherListener? = null

    fun setListener(l: SwitcherListener?) {
        this.listener = l
    }

    private val checkBoxes: Array<out AppCompatCheckBox>
    /**
     * Boxes are unchecked before the helper is registered, so this reset triggers no callback.
     */
    init {
        this.checkBoxes = checkBoxes
        checkBoxes.forEach {
            it.isChecked = false
            it.setOnCheckedChangeListener(this)
        }
    }

    private fun setListenerOnAll(listener: CompoundButton.OnCheckedChangeListener?) {
        checkBoxes.forEach {
            it.setOnCheckedChangeListener(listener)
        }
    }

    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        val btn = button ?: return

        // The box is already checked at this point, so selectById only unchecks the others and
        // does not report. onSelected then fires once, from here.
        if (checked) {
            selectById(btn.id)
            listener?.onSelected(btn)
        } else if (getCheckedBox() == null) {
            listener?.onNoneSelected()
        }
    }

    private fun getCheckedBox(): AppCompatCheckBox? {
        var ret: AppCompatCheckBox? = null

        for (box in checkBoxes) {
            if (box.isChecked) {
                ret = box
                break
            }
        }

        return ret
    }

    /**
     * Boxes are matched by view id. If no box matches, every box is unchecked and nothing is
     * reported, not even onNoneSelected, because the listeners are detached.
     */
    fun selectById(@IdRes id: Int) {
        var toCheck: AppCompatCheckBox? = null

        setListenerOnAll(null)
        checkBoxes.forEach {
            if (it.id == id) {
                toCheck = it
            } else {
                it.isChecked = false
            }
        }
        // onSelected fires only when the matching box was not already checked, so selecting the
        // current choice again reports nothing.
        if (toCheck != null && !toCheck!!.isChecked) {
            toCheck!!.isChecked = true
            listener?.onSelected(toCheck!!)
        }
        setListenerOnAll(this)
    }

    /**
     * Works like selectById but compares tags with equals. A null key compares the view's main
     * tag, and any other key compares the keyed tag.
     */
    fun selectByTag(tag: Any, key: Int?) {
        var toCheck: AppCompatCheckBox? = null

        setListenerOnAll(null)
        checkBoxes.forEach {
            val t = if (key != null) it.getTag(key) else it.tag
            if (t == tag) {
                toCheck = it
            } else {
                it.isChecked = false
            }
        }
        if (toCheck != null && !toCheck!!.isChecked) {
            toCheck!!.isChecked = true
            listener?.onSelected(toCheck!!)
        }
        setListenerOnAll(this)
    }

    fun setAllEnabled(enabled: Boolean) {
        checkBoxes.forEach {
            it.isEnabled = enabled
        }
    }
}
