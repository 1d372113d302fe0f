/*
 * Adapts an ItemTouchCallback to ItemTouchHelper.Callback by forwarding each hook to it. Two hooks
 * cross: the helper's onSwiped calls the delegate's onSelectedChanged, and the helper's
 * onSelectedChanged calls the delegate's onSwiped with the action state.
 */
package com.fentalor.stock.module.trade.hold.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchHelperCallback(private val itemTouchCallback: ItemTouchCallback) :
    ItemTouchHelper.Callback() {
    override fun isLongPressDragEnabled(): Boolean {
        return itemTouchCallback.isLongPressDragEnabled()
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return itemTouchCallback.onMove(recyclerView, source, target)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return itemTouchCallback.getMovementFlags(recyclerView, viewHolder)
    }

    /**
     * The swipe direction is passed on as the second argument of the delegate's onSelectedChanged.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
        itemTouchCallback.onSelectedChanged(viewHolder, i)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Runs after the default selection handling. MoreFunctionAdapter uses this call to enlarge
        // a row picked for drag.
        itemTouchCallback.onSwiped(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The default view reset runs first, then the delegate clears its own effects, such as
        // scale.
        super.clearView(recyclerView, viewHolder)
        itemTouchCallback.clearView(recyclerView, viewHolder)
    }
}
