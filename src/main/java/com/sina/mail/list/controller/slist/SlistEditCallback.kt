package com.sina.mail.list.controller.slist

import android.text.Editable

interface SlistItemListener{

    /**
     * elementCount is passed with the move so the receiver can work with the list size as it
     * stands after the move.
     */
    fun onElementMoved(from: Int, to: Int, elementCount: Int)

    fun onElementDeleted(deletedElementPosition: Int)

    fun onImgPreviewClick(elementPosition: Int)

    fun onTextChanged(elementPosition: Int, text: Editable?)

    fun onSelectionChanged(elementPosition: Int, start: Int, end: Int)

    /**
     *
     * @return whether the paste operation is handled by the callback
     */
    fun onImagesPasted(elementPosition: Int, start: Int, end: Int, imageUrls: List<String>): Boolean

    fun onFoldToggled(elementPosition: Int)

    fun onElementChecked(elementPosition: Int)

    fun onElementExpanded(elementPosition: Int)

    fun onIndentChanged(elementPosition: Int)

}
