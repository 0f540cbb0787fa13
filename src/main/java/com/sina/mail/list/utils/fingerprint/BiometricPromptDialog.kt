/*
 * Shows a full-screen, centered dialog that reports biometric authentication progress and lets the
 * user cancel or switch to a password. The code driving authentication calls updateState with one
 * of the companion state values, and the succeeded state also dismisses the dialog. Button clicks
 * report to the AuthCallback set through setCallback and then dismiss. Every dismissal triggers
 * onDismissed, so a cancel yields onCancel followed by onDismissed. Views are looked up in
 * onCreateView and the activity is kept from onAttach, so updateState works only after both have
 * run.
 */
package com.sina.mail.list.utils.fingerprint

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.sina.mail.list.R

class BiometricPromptDialog : DialogFragment() {

    companion object {

        /**
         * Only the failed, error and succeeded values have getters; STATE_NORMAL is compared only
         * inside updateState.
         */
        private var STATE_NORMAL: Int = 1
        private var STATE_FAILED: Int = 2
        private var STATE_ERROR: Int = 3
        private var STATE_SUCCEEDED : Int = 4

        fun getStateFailed(): Int {
            return STATE_FAILED
        }

        fun getStateError(): Int {
            return STATE_ERROR
        }

        fun getStateSucceeded(): Int {
            return STATE_SUCCEEDED
        }

        fun newInstance(): BiometricPromptDialog {
            return BiometricPromptDialog()
        }
    }

    private var stateText : TextView? = null
    private var usePasswordButton: TextView? = null
    private var cancelButton : TextView? = null

    /**
     * The callback is optional: without it the buttons and dismissals still work but report
     * nothing.
     */
    private var callback : AuthCallback? = null
    private var attachedActivity: Activity? = null

    fun setCallback(callback : AuthCallback) {
        this.callback = callback
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If dialog.window is null, applyDialogWindow does nothing.
        applyDialogWindow(dialog.window)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_fingerprint_dialog, container)
        val root = view.findViewById<RelativeLayout>(R.id.root_view)
        root.isClickable = false
        stateText = view.findViewById(R.id.state_tv)
        usePasswordButton = view.findViewById(R.id.use_password_btn)
        cancelButton = view.findViewById(R.id.cancel_btn)
        // The password option starts hidden, and updateState never makes it visible.
        usePasswordButton!!.visibility = View.GONE
        usePasswordButton!!.setOnClickListener {
            callback?.onUsePassword()
            dismiss()
        }
        cancelButton!!.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both onAttach overloads keep the host activity, which updateState needs for its colors
        // and strings.
        attachedActivity = context as Activity
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        attachedActivity = activity
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including those the buttons and the succeeded state trigger.
        if (callback != null) {
            callback!!.onDismissed()
        }
    }

    private fun applyDialogWindow(window: Window?) {
        if (window != null) {
            val attributes = window.attributes
            attributes.gravity = Gravity.CENTER
            // The dim flag is set with a dim amount of 0, so nothing behind the dialog is
            // darkened. The background comes from the dialog_bg color, and the window fills the
            // screen.
            attributes.dimAmount = 0f
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = attributes
            window.setBackgroundDrawableResource(R.color.dialog_bg)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Values that match no branch leave the views unchanged. Example:
     * updateState(getStateFailed()) shows the failed text in the error color with cancel visible.
     */
    fun updateState(state: Int) {
        if (state == STATE_NORMAL) {
            stateText!!.setTextColor(ContextCompat.getColor(attachedActivity!!, R.color.textAssist))
            stateText!!.text = attachedActivity!!.getString(R.string.biometric_dialog_state_normal)
            cancelButton!!.visibility = View.VISIBLE
        } else if (state == getStateFailed()) {
            stateText!!.setTextColor(ContextCompat.getColor(attachedActivity!!, R.color.colorErrorMsg))
            stateText!!.text = attachedActivity!!.getString(R.string.biometric_dialog_state_failed)
            cancelButton!!.visibility = View.VISIBLE
        } else if (state == getStateError()) {
            stateText!!.setTextColor(ContextCompat.getColor(attachedActivity!!, R.color.colorErrorMsg))
            stateText!!.text = attachedActivity!!.getString(R.string.biometric_dialog_state_error)
            cancelButton!!.visibility = View.VISIBLE
        } else if (state == getStateSucceeded()) {
            stateText!!.setTextColor(ContextCompat.getColor(attachedActivity!!, R.color.zhihu_primary))
            stateText!!.text = attachedActivity!!.getString(R.string.biometric_dialog_state_succeeded)
            cancelButton!!.visibility = View.VISIBLE
            // Allows state loss, so the dialog can close even after the host has saved its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * onCancel and onUsePassword each come just before the dismissal that then produces
     * onDismissed.
     */
    interface AuthCallback {

        fun onDismissed()

        fun onUsePassword()

        fun onCancel()
    }


}
