/*
 * An EditText that reports text edits, Enter, and a backspace at the very start of the field to a
 * KeyCallback, and lets a PasteCallback take over pasting. Key input passes through
 * NodeInputConnection, which wraps the framework's input connection and catches key events,
 * committed newlines and soft-keyboard deletions before they reach the text. The view registers
 * itself as its own TextWatcher only while attached to a window, so onTextEdited fires only
 * between attach and detach. Editing can be switched off by removing the key listener, and touch
 * by ignoring touch events.
 */
package com.sina.lib.common.widget

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.appcompat.R
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

/**
 * 扩展功能的EditText：
 *  - 文本改变时的监听
 *  - 删除按键、回车的监听
 */
class ExtendedEditText(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : AppCompatEditText(
    context, attributeSet, defStyleAttr), TextWatcher{
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, R.attr.editTextStyle)

    /**
     * Captured at construction so that setEditable(true) can restore the listener after
     * setEditable(false) has cleared it.
     */
    private val defaultKeyListener: KeyListener = keyListener

    private var touchable = true

    fun setEditable(value : Boolean) {
        if (value) {
            if (keyListener == null)
                keyListener = defaultKeyListener
        } else {
            keyListener = null
        }
    }

    /**
     * 内部控件给父控件发送用
     */
    fun setTouchable(on: Boolean) {
        touchable = on
        if (!touchable) {
            // Lets the parent intercept touches again; this must only be called while the view has
            // a parent.
            parent.requestDisallowInterceptTouchEvent(false)
        }
    }

    private var keyCallback : KeyCallback? = null
    private var pasteCallback : PasteCallback? = null

    /**
     * Down time of the last DEL or ENTER down event consumed here; the matching up event is
     * swallowed as well, so the editor never sees an up without its down.
     */
    private var lastDownTime: Long = 0L

    fun setKeyCallback(keyCallback: KeyCallback) {
        this.keyCallback = keyCallback
    }

    fun setOnPasteCallback(onPasteCallback: PasteCallback) {
        pasteCallback = onPasteCallback
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false without calling super means taps neither move the cursor nor change the
        // selection.
        return if (touchable) super.onTouchEvent(event) else false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(s: Editable?) {
        keyCallback?.onTextEdited(s)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adding on attach and removing on detach keeps exactly one registration across repeated
        // attach and detach cycles.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        removeTextChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        var result = false
        pasteCallback.apply {
            // Interception happens only for paste and paste-as-plain-text while a callback is set;
            // an empty clipboard, or a callback that returns false, falls back to the default
            // paste.
            if (this != null && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
                val texts = getClipBoardTexts()
                result = if (texts.isNotEmpty()) {
                    onPasteTexts(texts)
                } else {
                    false
                }
            }
        }
        return if (!result) super.onTextContextMenuItem(id) else true
    }

    /**
     * Splits every clip item into non-empty lines; for example, items "a\nb" and "c" build
     * "a\nb\nc\n", which splits into a, b, c and a trailing empty string that is dropped. The
     * result is empty when there is no primary clip.
     */
    fun getClipBoardTexts(): List<String> {
        val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val primaryClip = clipBoard.primaryClip
        val origStr = StringBuilder()
        val texts = ArrayList<String>()
        if (primaryClip != null) {
            for (i in 0 until primaryClip.itemCount) {
                val item = primaryClip.getItemAt(i)
                var charSeq = item.coerceToText(context)
                if (charSeq is Spanned) {
                    charSeq = charSeq.toString()
                }
                origStr.append(charSeq)
                // Ends each item on a line break so that the last line of one item never merges
                // with the first line of the next.
                if (!origStr.endsWith("\n")) origStr.append("\n")
            }
            origStr.split("\n").forEach {
                if (it.isNotEmpty()) {
                    texts.add(it)
                }
            }
        }
        return texts
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        val baseConnection = super.onCreateInputConnection(outAttrs)
        // Returns null when the base editor offers no connection.
        return (if (baseConnection != null) {
            NodeInputConnection(baseConnection, false)
        } else null)
    }

    inner class NodeInputConnection(inputConnection: InputConnection, mutable: Boolean)
        : InputConnectionWrapper(inputConnection, mutable) {
        private val TAG = "NodeEditText"

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            var result = false
            if (event != null && event.keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val selectStart = selectionStart
                    val selectEnd = selectionEnd

                    /**
                     * 监听光标处于句首，同时无选段时触发回调
                     */
                    if (selectStart == 0 && selectStart == selectEnd) {
                        lastDownTime = event.downTime
                        keyCallback?.onBackspace()
                        result = true
                    }
                } else if (event.downTime == lastDownTime) {
                    // for up action, return true to eat up it if dispatching backspace down event
                    result = true
                }
            } else if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Every Enter press is consumed whatever the cursor position, so no newline is
                    // ever inserted through a key event.
                    lastDownTime = event.downTime
                    keyCallback?.onEnter(selectionStart, selectionEnd)
                    result = true
                } else if (event.downTime == lastDownTime) {
                    result = true
                }
            }

            return if (!result) super.sendKeyEvent(event) else true
        }

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
            var result = false

            val txt = text?.toString()
            // Soft keyboards may commit Enter as text; exactly "\n" calls onEnter, while text that
            // merely contains newlines has them stripped, so "a\nb" commits "ab" without calling
            // onEnter.
            if (txt == "\n") {
                keyCallback?.onEnter(selectionStart, selectionEnd)
                result = true
            } else if (txt != null && txt.isNotEmpty() && txt.contains("\n")) {
                return super.commitText(txt.replace("\n".toRegex(), ""), newCursorPosition)
            }

            return if (!result) super.commitText(text, newCursorPosition) else true
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            var result = false
            val selectStart = selectionStart
            val selectEnd = selectionEnd

            /**
             * 使用软键盘时的回溯补偿，监听光标处于句首时的回溯事件
             */
            if (selectStart == 0 && selectStart == selectEnd) {
                keyCallback?.onBackspace()
                result = true
            }

            return if (!result) super.deleteSurroundingText(beforeLength, afterLength) else true
        }
    }

    interface KeyCallback {
        fun onEnter(selectStart: Int, selectEnd: Int)
        fun onBackspace()
        fun onTextEdited(e: Editable?)
    }

    interface PasteCallback {
        fun onPasteTexts(texts : List<String>): Boolean
    }
}
