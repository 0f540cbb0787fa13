/*
 * Holds the views of one list element, either a text row or an image block, and turns their input
 * into SlistItemListener calls keyed by adapterPosition. bind takes the binder for the element
 * type from BinderRegistry, so one holder class serves every type. Key, paste and click events go
 * to the listener, and focus on the image shows or hides its edit buttons. A shared TouchHandler
 * reports long presses. Events arriving before setCallback are dropped.
 */
package com.sina.mail.list.controller.slist

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import com.sina.lib.common.widget.ClickDelegate
import com.sina.lib.common.widget.ExtendedEditText
import com.sina.lib.common.widget.HeightModeImageView
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@SuppressLint("ClickableViewAccessibility")
class SlistElementVH(v: View)
    : RecyclerView.ViewHolder(v),
        View.OnClickListener,
        View.OnFocusChangeListener,
        ExtendedEditText.KeyCallback,
        ExtendedEditText.PasteCallback,
        ElementTouchCallback {

    val containerText: LinearLayout = v.findViewById(R.id.containerText)
    val spaceIndent: Space = v.findViewById(R.id.spaceIndent)
    val iconLeft: AppCompatImageView = v.findViewById(R.id.iconLeft)
    val contentEdit: ExtendedEditText = v.findViewById(R.id.etElementContent)
    val btnFold: Button = v.findViewById(R.id.btnFold)

    val containerImg: RelativeLayout = v.findViewById(R.id.containerImg)
    val imageNode: HeightModeImageView = v.findViewById(R.id.ivImgNode)
    private val btnAddTop: AppCompatImageView = v.findViewById(R.id.btnEditImgAddTop)
    private val btnDel: AppCompatImageView = v.findViewById(R.id.btnEditImgDel)
    private val btnAddBottom: AppCompatImageView = v.findViewById(R.id.btnEditImgAddBottom)
    private val btnExpand: AppCompatImageView = v.findViewById(R.id.btnEditImgExpand)

    private val clickDelegate = ClickDelegate(this)
    /**
     * One TouchHandler serves both imageNode and contentEdit and remembers which of them was
     * touched last.
     */
    private val gestureTouchListener = TouchHandler(itemView.context, this)

    private var callback: SlistItemListener? = null

    init {
        imageNode.setHeightMode(2)

        // Clicking the image toggles its focus, and the focus change in turn shows or hides the
        // four image buttons.
        imageNode.setOnClickListener(this)
        imageNode.onFocusChangeListener = this

        contentEdit.setKeyCallback(this)
        contentEdit.setOnPasteCallback(this)

        btnFold.setOnClickListener(clickDelegate)
        iconLeft.setOnClickListener(this)

        //自定义长按事件
        imageNode.setOnTouchListener(gestureTouchListener)
        contentEdit.setOnTouchListener(gestureTouchListener)
        // Consuming the platform long click on the image leaves the gesture detector as the only
        // route for long presses.
        imageNode.setOnLongClickListener { true }
        // The edit text's platform long click is consumed only while the field is unfocused, so a
        // focused field keeps its normal long-press behaviour, such as text selection.
        contentEdit.setOnLongClickListener { view -> !view.hasFocus() }

        btnAddTop.setOnClickListener(clickDelegate)
        btnAddBottom.setOnClickListener(clickDelegate)
        btnDel.setOnClickListener(clickDelegate)
        btnExpand.setOnClickListener(clickDelegate)
    }

    fun setCallback(l: SlistItemListener?) {
        callback = l
    }

    fun bind(element: MailElement, editable: Boolean) {
        // Binders are shared per type, so every bind must rewrite all per-element state on this
        // holder's views.
        BinderRegistry.getBinder(element.type).bindElement(this, element, editable)
    }

    /**
     * Type 6 is the type BinderRegistry maps to ImageBinder, so it focuses the image. Other types
     * focus the text and select start..end, but only when both are non-negative; e.g. (2, -1, -1)
     * does nothing.
     */
    fun requestFocusAt(type: Int, start: Int, end: Int) {
        when (type) {
            6 -> {
                imageNode.requestFocus()
            }
            else -> {
                if (start >= 0 && end >= 0) {
                    contentEdit.requestFocus()
                    contentEdit.setSelection(start, end)
                }
            }
        }
    }

    override fun onBackspace() {
        // adapterPosition is -1 when the holder no longer maps to an item, and the listener
        // receives it as is.
        callback?.onElementDeleted(adapterPosition)
    }

    override fun onEnter(start: Int, end: Int) {
        callback?.onElementSplit(adapterPosition, start, end)
    }

    override fun onTextEdited(editable: Editable?) {
        callback?.onTextChanged(adapterPosition, editable)
    }

    override fun onPasteTexts(texts: List<String>): Boolean {
        // Without focus the paste range is empty and sits at the end of the text, e.g. a length of
        // 12 gives 12..12.
        var start = contentEdit.text?.length ?: 0
        var end = start
        if (contentEdit.isFocused) {
            val selectionStart = contentEdit.selectionStart
            val selectionEnd = contentEdit.selectionEnd
            // The selection ends are ordered and clamped at 0, e.g. 7 and 3 become 3..7, and -1
            // becomes 0.
            start = max(0, min(selectionStart, selectionEnd))
            end = max(0, max(selectionStart, selectionEnd))
        }
        return callback?.onTextsPasted(adapterPosition, start, end, texts) ?: false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iconLeft -> callback?.onCheckToggled(adapterPosition)
            R.id.btnFold -> callback?.onFoldToggled(adapterPosition)
            R.id.ivImgNode -> {
                if (v.hasFocus()) {
                    v.clearFocus()
                } else {
                    v.requestFocus()
                }
            }

            R.id.btnEditImgDel -> {
                // Each image button clears the image focus first, which hides the buttons before
                // the listener changes the list.
                imageNode.clearFocus()
                callback?.onRemoveElement(adapterPosition)
            }
            R.id.btnEditImgAddTop -> {
                imageNode.clearFocus()
                callback?.onInsertElement(adapterPosition)
            }
            R.id.btnEditImgAddBottom -> {
                imageNode.clearFocus()
                // Inserting below the image uses the next position, e.g. an image at 4 inserts at
                // 5.
                callback?.onInsertElement(adapterPosition + 1)
            }
            R.id.btnEditImgExpand -> {
                imageNode.clearFocus()
                callback?.onImgPreviewClick(adapterPosition)
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.ivImgNode -> {
                if (hasFocus) {
                    showImageButtons()
                } else {
                    hideImageButtons()
                }
            }
        }
    }

    private fun showImageButtons() {
        btnAddTop.visibility = View.VISIBLE
        btnAddBottom.visibility = View.VISIBLE
        btnDel.visibility = View.VISIBLE
        btnExpand.visibility = View.VISIBLE
    }

    private fun hideImageButtons() {
        // INVISIBLE keeps the buttons' space in the layout, so hiding them does not resize the
        // block.
        btnAddTop.visibility = View.INVISIBLE
        btnAddBottom.visibility = View.INVISIBLE
        btnDel.visibility = View.INVISIBLE
        btnExpand.visibility = View.INVISIBLE
    }

    override fun onElementLongPress(v: View?, x: Int, y: Int) {
        // Long presses on the image, on an unfocused edit text or on any other view reach the
        // listener with the touch point. A focused edit text reports nothing.
        when {
            v?.id == R.id.ivImgNode -> {
                callback?.onElementLongPressed(adapterPosition, x, y)
            }
            v?.id == R.id.etElementContent && v is ExtendedEditText && v.hasFocus() -> {
                // 有焦点后移动光标不在这里处理
            }
            else -> {
                callback?.onElementLongPressed(adapterPosition, x, y)
            }
        }
    }


    /**
     * Feeds touches from both views into one GestureDetectorCompat and forwards its long presses
     * with coordinates rounded to whole pixels, e.g. 12.6 becomes 13.
     */
    private class TouchHandler(context: Context, private val listener: ElementTouchCallback)
        : View.OnTouchListener {
        private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent?) {
                // The detector does not say which view was pressed, so the view stored by onTouch
                // is used.
                val v = touchedView
                if (e != null && v != null) {
                    listener.onElementLongPress(v, e.x.roundToInt(), e.y.roundToInt())
                }
            }
        })

        private var touchedView: View? = null

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            touchedView = v
            // The detector's result is returned, so events it does not claim still reach the
            // view's own handling.
            return gestureDetector.onTouchEvent(event)
        }
    }

}
