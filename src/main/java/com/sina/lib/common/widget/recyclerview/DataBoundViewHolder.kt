/*
 * ViewHolder typed by a data-binding class, built with a null item view.
 */
package com.sina.lib.common.widget.recyclerview

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView

class DataBoundViewHolder<T : ViewDataBinding> protected constructor() : RecyclerView.ViewHolder(null)
