package com.sina.lib.common.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.sina.lib.common.R

class MaxHeightRecyclerView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // With no mhrvMaxHeight set this stays -1.
        maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_mhrvMaxHeight, -1)
        ta?.recycle()
    }

    private var maxHeight = -1

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // With a maxHeight the parent's height spec is replaced by at most maxHeight, so the list
        // never grows past it; without one (-1) the parent's spec is kept.
        super.onMeasure(widthSpec, if (maxHeight < 0) heightSpec else View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
    }
}
