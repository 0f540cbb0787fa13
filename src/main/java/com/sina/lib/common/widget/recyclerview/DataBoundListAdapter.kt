/*
 * Abstract ListAdapter base for items of type T, built with a null DiffUtil item callback.
 */
package com.sina.lib.common.widget.recyclerview

import android.databinding.ViewDataBinding
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil

abstract class DataBoundListAdapter<T, V : ViewDataBinding> protected constructor() : ListAdapter<T, DataBoundViewHolder<out V>>(null as DiffUtil.ItemCallback<T>?) {
}
