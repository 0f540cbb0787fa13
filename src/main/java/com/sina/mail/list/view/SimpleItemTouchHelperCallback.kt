/*
 * Adapts ItemTouchHelper to an ElementEditListener: each drag, drop, swipe and selection event is
 * forwarded to it, and its canMove decides per item whether anything may happen. Long-press drag
 * and swipe are both turned off, so gestures begin only through explicit startDrag or startSwipe
 * calls on the ItemTouchHelper.
 */
package com.sina.mail.list.view

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class SimpleItemTouchHelperCallback(private val adapter: ElementEditListener) : ItemTouchHelper.Callback() {
	/*是否支持长按拖动,下拉刷新和 拖动排序 用户自己处理即可*/
	override fun isLongPressDragEnabled(): Boolean = false

	/*是否支持左右滑动删除， 这里不用系统处理 用户自行处理*/
	override fun isItemViewSwipeEnabled(): Boolean = false

	/**拖动和滑动删除都设置可响应的方向，不被响应的根据adapter.canMove设置为0 即可*/
	override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
		// An item that cannot move gets 0 for both the drag and swipe flags, so it can be neither
		// dragged nor swiped.
		val draggable = adapter.canMove(viewHolder)
		return makeMovementFlags(if (draggable) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, if (draggable) ItemTouchHelper.START or ItemTouchHelper.END else 0)
	}

	/**拖动*/
	override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
		// Returning true tells ItemTouchHelper that the item moved, so dragging continues from the
		// new position.
		if (adapter.canMove(source) && adapter.canMove(target)) {
			adapter.moveItem(source.adapterPosition, target.adapterPosition)
			return true
		}

		return false
	}

	/**滑动*/
	override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
		if (adapter.canMove(viewHolder)) {
			adapter.removeItem(viewHolder.adapterPosition)
		}
	}

	/*在长按选中Item的时候开始调用*/
	override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
		// onDragStart receives the holder when either a drag or a swipe starts, but never for the
		// idle state.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			adapter.onDragStart(holder)
		}
		super.onSelectedChanged(holder, actionState)
	}

	/**手指松开的时候还原状态*/
	override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
		super.clearView(recyclerView, viewHolder)
		adapter.onDragEnd(viewHolder)
	}

	override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
		return adapter.canMove(current) && adapter.canMove(target)
	}

	override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
	}

}
