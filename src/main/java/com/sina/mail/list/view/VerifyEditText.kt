/*
 * Lays out the code field and the resend label side by side and drives both. A TextWatcher reports
 * each edit as complete or incomplete. One CountDownTimer, started by the constructor and by each
 * resend tap, disables the label, shows the seconds left and enables it again after 60 s. The
 * timer is cancelled when the view leaves the window.
 */
package com.sina.mail.list.view

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * SMS code input: a digits field plus a resend button. The code was just sent when the screen
 * opens, so the button counts down 60 s before it can ask the listener to send a new one.
 */
class VerifyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    interface VerifyListener {
        fun sendVerifyCode()
        fun onCodeComplete()
        fun onCodeIncomplete()
    }

    private val codeLength = 6
    private var listener: VerifyListener? = null
    private val codeView = EditText(context)
    private val resendView = TextView(context)

    /**
     * Ticks once a second. For example, with 42 s left the label ends in (42s). onFinish then
     * restores the plain label and enables it.
     */
    private val timer = object : CountDownTimer(60_000L, 1_000L) {
        override fun onTick(millisUntilFinished: Long) {
            resendView.text = "重新发送(${millisUntilFinished / 1000}s)"
        }

        override fun onFinish() {
            resendView.isEnabled = true
            resendView.text = "重新发送"
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        codeView.inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter caps input at six characters, so the watcher sees a length of exactly
        // 6 only when the code is full.
        codeView.filters = arrayOf(InputFilter.LengthFilter(codeLength))
        codeView.hint = "请输入验证码"
        codeView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit, so onCodeIncomplete can arrive many times in a row. Without
                // a listener the events are dropped.
                if (s?.length == codeLength) listener?.onCodeComplete() else listener?.onCodeIncomplete()
            }
        })
        addView(codeView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The countdown restarts and disables the label before the listener is asked, so a second
        // tap cannot ask for another code at once.
        resendView.setOnClickListener {
            startCountDown()
            listener?.sendVerifyCode()
        }
        addView(resendView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        startCountDown()
    }

    fun setListener(listener: VerifyListener) {
        this.listener = listener
    }

    fun getVerifyCode(): String = codeView.text.toString()

    private fun startCountDown() {
        resendView.isEnabled = false
        timer.start()
    }

    override fun onDetachedFromWindow() {
        timer.cancel()
        super.onDetachedFromWindow()
    }
}
