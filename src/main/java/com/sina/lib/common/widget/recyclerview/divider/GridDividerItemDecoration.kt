package com.sina.lib.common.widget.recyclerview.divider

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing for a grid of [numColumn] columns: [edgeSpacing] px between cells and along the
 * edges. [numColumn] must match the span count of the grid's layout manager.
 */
class GridDividerItemDecoration(private val numColumn: Int, private val edgeSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position (NO_POSITION) gets no offsets.
        if (position < 0) {
            return
        }
        val column = position % numColumn
        // Each cell gives up an equal share of the spacing, so all columns keep the same width.
        outRect.left = edgeSpacing - column * edgeSpacing / numColumn
        // For example, with 3 columns and spacing 30, the lefts are 30, 20, 10 and the rights are
        // 10, 20, 30. Each cell loses 40 px, and each gap between neighbours adds up to 30.
        outRect.right = (column + 1) * edgeSpacing / numColumn
        // Only the first row gets top spacing; later rows get it from the bottom spacing of the
        // row above.
        if (position < numColumn) {
            outRect.top = edgeSpacing
        }
        outRect.bottom = edgeSpacing
    }
}
