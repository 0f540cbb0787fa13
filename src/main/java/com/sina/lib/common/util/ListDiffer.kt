/*
 * Compares two lists by string keys and reports each changed, inserted or removed element through
 * a callback.
 */
package com.sina.lib.common.util

import java.util.LinkedHashMap

class ListDiffer {
    interface DiffCallback<L, R> {
        fun keyOfLeft(left: L): String
        fun keyOfRight(right: R): String

        fun onChanged(leftIndex: Int, left: L, rightIndex: Int, right: R)

        fun onInserted(index: Int, right: R)

        fun onRemoved(index: Int, left: L)

        fun isChanged(leftIndex: Int, left: L, rightIndex: Int, right: R): Boolean
    }

    private class IndexedValue<T>(val index: Int, val value: T)

    companion object {
        /**
         * Changes and inserts are reported in right-list order, then removals in left-list order,
         * all with original indices. onChanged fires only when isChanged returns true. With
         * duplicate left keys, only the last element is kept, at the position where the key first
         * appeared. A repeated right key after its match is reported as inserted.
         */
        fun <L, R> diff(leftList: List<L>, rightList: List<R>, call: DiffCallback<L, R>) {
            val map = LinkedHashMap<String, IndexedValue<L>>()
            for (i in leftList.indices) {
                map[call.keyOfLeft(leftList[i])] = IndexedValue(i, leftList[i])
            }
            for (i in rightList.indices) {
                val right = rightList[i]
                val key = call.keyOfRight(right)
                if (map.containsKey(key)) {
                    val matched = map[key]!!
                    if (call.isChanged(matched.index, matched.value, i, right)) {
                        call.onChanged(matched.index, matched.value, i, right)
                    }
                    map.remove(key)
                } else {
                    call.onInserted(i, right)
                }
            }
            map.iterator().forEach {
                call.onRemoved(it.value.index, it.value.value)
            }
        }
    }
}
