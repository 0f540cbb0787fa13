package com.sina.lib.common.widget.recyclerview

import android.support.v7.util.DiffUtil

import com.sina.lib.common.util.toWeakRef

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * DiffUtil.Callback over private copies of both lists, filled on the background before each diff,
 * one diff at a time.
 */
class DiffHelper<T>(val itemCallback: DiffUtil.ItemCallback<T>) : DiffUtil.Callback() {

    private val oldList = ArrayList<T>()
    private val newList = ArrayList<T>()

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return itemCallback.areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return itemCallback.areContentsTheSame(oldList[oldItemPosition], newList[newItemPosition])
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return itemCallback.getChangePayload(oldList[oldItemPosition], newList[newItemPosition])
    }


    interface Listener<T> {
        fun onDiffResult(result: DiffUtil.DiffResult, newList: List<T>)
    }

    /**
     * A view of the shared default pool that runs one diff at a time, so the shared oldList and
     * newList copies are never filled concurrently; it owns no thread, so none is left behind.
     */
    private val executor = Dispatchers.Default.limitedParallelism(1)
    private var generation = 0

    @Suppress("DeferredResultUnused")
    fun submitList(oldList: List<T>, newList: List<T>, listener: Listener<T>) {
        // Weak reference so a pending diff does not keep the listener alive.
        val listenerRef = listener.toWeakRef()
        // only the latest submission delivers its result
        val runGeneration = ++generation

        val calculator = GlobalScope.async(executor) {
            this@DiffHelper.oldList.apply {
                clear()
                addAll(oldList)
            }
            this@DiffHelper.newList.apply {
                clear()
                addAll(newList)
            }

            DiffUtil.calculateDiff(this@DiffHelper)
        }
        GlobalScope.launch(Dispatchers.Main) {
            // Checked on the main thread once the diff is done; if a newer submitList ran in
            // between, this result is dropped.
            val diffResult = calculator.await()
            if (runGeneration == generation) {
                listenerRef.get()?.onDiffResult(diffResult, newList)
            }
        }
    }
}
