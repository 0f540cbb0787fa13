/*
 * A full-size overlay with a toggle checkbox that opens a popup offering three creation actions.
 * Checking the toggle shows the container. Tapping the container or any action icon unchecks the
 * toggle, which hides the container through the checked-change listener, and each icon then
 * reports to mListener. During construction, the view's bottom padding is turned into bottom
 * margins.
 */
package com.sina.mail.list.view

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sina.lib.common.widget.ClickDelegate
import com.sina.mail.list.R

class SlistCreatePopup @JvmOverloads constructor(context:Context, attrs: AttributeSet? = null, defStyle: Int = 0): FrameLayout(context, attrs, defStyle), View.OnClickListener {

    interface PopupListener {
        fun onCheckBoxClick()
        fun onImgTextClick()
        fun onQuickImgClick()
    }

    private val clickDelegate = ClickDelegate(this)

    var mListener: PopupListener? = null

    private lateinit var container: FrameLayout
    private lateinit var popupView: View
    private lateinit var openCheckBox: AppCompatCheckBox
    private lateinit var checkBoxIcon: AppCompatImageView
    private lateinit var imgTextIcon: AppCompatImageView
    private lateinit var quickImgIcon: AppCompatImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_slist_create_popup, this, true)
        // With attachToRoot true, inflate returns this view itself, so this line sets the popup's
        // own layout params to fill its parent.
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        container = findViewById(R.id.slistCreatePopupContainer)
        popupView = findViewById(R.id.slistCreatePopup)
        openCheckBox = findViewById(R.id.btnSlistCreatePopupOpen)
        checkBoxIcon = findViewById(R.id.btnSlistCreateCheckBox)
        imgTextIcon = findViewById(R.id.btnSlistCreateImgText)
        quickImgIcon = findViewById(R.id.btnSlistCreateQuickImg)

        // The container is handled here directly, while the icons use clickDelegate; onClick
        // matches all four ids.
        container.setOnClickListener(this)
        checkBoxIcon.setOnClickListener(clickDelegate)
        imgTextIcon.setOnClickListener(clickDelegate)
        quickImgIcon.setOnClickListener(clickDelegate)
        openCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                container.visibility = View.VISIBLE
            } else {
                container.visibility = View.GONE
            }
        }

        // move this view's bottom padding onto the bottom margins of the popup and its toggle
        val bottomPadding = paddingBottom

        val popParams = popupView.layoutParams as MarginLayoutParams
        val checkboxParams = openCheckBox.layoutParams as MarginLayoutParams

        popParams.bottomMargin += bottomPadding
        checkboxParams.bottomMargin += bottomPadding

        // Clearing the padding lets the other children use the full area, while the popup and
        // toggle keep their raised position.
        setPadding(0, 0, 0, 0)

        // Reassigning the params requests a new layout, so the changed margins take effect.
        popupView.layoutParams = popParams
        openCheckBox.layoutParams = checkboxParams
    }

    override fun onClick(v: View?) {
        // Each action unchecks the toggle first, so the container is hidden before the listener
        // runs. With no listener set, the popup just closes.
        when(v?.id) {
            R.id.slistCreatePopupContainer -> uncheck()
            R.id.btnSlistCreateCheckBox -> {
                uncheck()
                mListener?.onCheckBoxClick()
            }
            R.id.btnSlistCreateImgText -> {
                uncheck()
                mListener?.onImgTextClick()
            }
            R.id.btnSlistCreateQuickImg -> {
                uncheck()
                mListener?.onQuickImgClick()
            }
        }
    }

    fun uncheck() {
        // The checked-change listener hides the container. If the toggle is already unchecked,
        // nothing fires.
        openCheckBox.isChecked = false
    }
}
