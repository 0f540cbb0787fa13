package com.sina.mail.list.controller.slist

import android.text.Editable

/**
 * Callbacks from the views of a slist's elements; each call names the element by its position.
 */
interface SlistItemListener{

    /**
     * Enter splits the element at the selection: the text after end goes into a new element.
     */
    fun onElementSplit(elementPosition: Int, start: Int, end: Int)

    fun onElementDeleted(deletedElementPosition: Int)

    fun onImgPreviewClick(elementPosition: Int)

    fun onTextChanged(elementPosition: Int, text: Editable?)

    fun onElementLongPressed(elementPosition: Int, x: Int, y: Int)

    /**
     *
     * @return whether the paste operation is handled by the callback
     */
    fun onTextsPasted(elementPosition: Int, start: Int, end: Int, texts: List<String>): Boolean

    fun onCheckToggled(elementPosition: Int)

    fun onFoldToggled(elementPosition: Int)

    fun onInsertElement(elementPosition: Int)

    fun onRemoveElement(elementPosition: Int)

}
