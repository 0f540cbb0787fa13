/*
 * Holds a value weakly; get returns null once the value has been collected.
 */
package com.sina.lib.common.util

import java.lang.ref.WeakReference

class WeakRef<T>(obj: T) {
    private val referent = WeakReference(obj)
    fun get() = referent.get()
}
