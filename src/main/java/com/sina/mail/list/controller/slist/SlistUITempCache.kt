/*
 * A lazily created singleton that holds one pending position. consumePendingPosition returns it
 * once and resets it to -1, so a second read returns -1.
 */
package com.sina.mail.list.controller.slist

class SlistUITempCache private constructor() {

    companion object {

        val instance: SlistUITempCache by lazy { SlistUITempCache() }
    }

    private var pendingPosition: Int = -1

    fun setPendingPosition(position: Int) {
        pendingPosition = position
    }

    fun consumePendingPosition(): Int {
        val position = pendingPosition
        pendingPosition = -1
        return position
    }
}
