/*
 * Maps an element type number to the binder that fills a SlistElementVH for it. Each binder is
 * created on first request and cached, so later requests for the same type return the same
 * instance and one binder serves every holder of that type.
 */
package com.sina.mail.list.controller.slist

import java.util.HashMap

object BinderRegistry {

    private val binderCache = HashMap<Int, ElementBinder>()

    fun getBinder(type: Int): ElementBinder {
        var binder = binderCache[type]
        if (binder == null) {
            when (type) {
                0 -> {
                    binder = DefaultElementBinder().also { binderCache[0] = it }
                }
                1 -> {
                    binder = NoopBinder().also { binderCache[1] = it }
                }
                2 -> {
                    binder = TitleBinder().also { binderCache[2] = it }
                }
                3 -> {
                    binder = CheckIconBinder().also { binderCache[3] = it }
                }
                4 -> {
                    binder = PlainBinder().also { binderCache[4] = it }
                }
                5 -> {
                    binder = BulletElementBinder().also { binderCache[5] = it }
                }
                6 -> {
                    binder = ImageBinder().also { binderCache[6] = it }
                }
                else -> {
                    // Unknown types fall back to a DefaultElementBinder, which is cached under key
                    // 0 rather than under the requested type.
                    binder = DefaultElementBinder().also { binderCache[0] = it }
                }
            }
        }

        return binder
    }

}
