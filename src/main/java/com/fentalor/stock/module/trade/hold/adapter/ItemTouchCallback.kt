/*
 * Declares the RecyclerView drag and swipe hooks an implementer supplies; only onSelectedChanged
 * has a default empty body, so every implementer must define the other five methods.
 */
package com.fentalor.stock.module.trade.hold.adapter

import androidx.recyclerview.widget.RecyclerView

interface ItemTouchCallback {
    /**允许长按拖动item*/
    fun isLongPressDragEnabled(): Boolean

    /**设置触摸范围*/
    fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int

    /**拖动时回调*/
    fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean

    /**滑动时回调*/
    fun onSwiped(viewHolder: RecyclerView.ViewHolder?, i: Int)

    /**触摸状态改变回调*/
    fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {}

    /**清除拖动或侧滑效果*/
    fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder)
}
