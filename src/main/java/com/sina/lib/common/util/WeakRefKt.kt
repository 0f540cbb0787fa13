/*
 * Wraps any non-null receiver in a WeakRef so callers can hold it weakly.
 */
package com.sina.lib.common.util

fun <T : Any> T.toWeakRef() = WeakRef(this)
