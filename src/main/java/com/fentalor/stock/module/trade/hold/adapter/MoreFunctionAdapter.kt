/*
 * Drives a reorderable list of function entries. A row can be dragged only when editMode and
 * dragEnabled are both on and its view type is FunctionItem or MoreFunction. Long-press drag is
 * off, so a touch down on such a row starts the drag at once. Moves, additions and removals set
 * dirty, and setEditMode(false) clears it.
 */
package com.fentalor.stock.module.trade.hold.adapter

import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.SlimViewHolder
import com.yx.basic.utils.log.YXLog

import menu.OperationItem as FunctionItem

class MoreFunctionAdapter : SlimAdapter(), ItemTouchCallback {
    private var editMode = false
    private var dragEnabled = false
    /**
     * Created on first use, with this adapter as the callback through ItemTouchHelperCallback.
     */
    val dragHelper by lazy {
        ItemTouchHelper(
            ItemTouchHelperCallback(this)
        )
    }
    private var dirty = false

    /**
     * Reached through the wrapper's onSelectedChanged, so actionState is the selection state. A
     * row picked for drag scales to 1.2, and clearView restores 1.0.
     */
    override fun onSwiped(holder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            holder?.itemView?.scaleX = 1.2f
            holder?.itemView?.scaleY = 1.2f
        }
    }

    /**
     * ISortIconLabel rows get an id hashed from itemId, which follows the item as it moves. Other
     * rows fall back to their position.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return if (item is ISortIconLabel) {
            val itemId = item.itemId.hashCode().toLong()
            itemId
        } else {
            position.toLong()
        }
    }

    fun setDragEnabled(dragEnabled: Boolean): MoreFunctionAdapter {
        this.dragEnabled = dragEnabled
        return this
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    fun isDirty(): Boolean {
        return dirty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlimViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Returns false so the touch still reaches other handlers. Only ACTION_DOWN starts the
        // drag.
        holder.itemView.setOnTouchListener { _, event ->
            if (!isMovable(holder)) {
                //不支持拖动，直接返回
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragHelper.startDrag(holder)
                }
                else -> {
                }
            }
            false
        }
        return holder
    }


    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // All four directions are allowed for movable rows, and swipe is disabled with 0.
        val dragFlags = if (isMovable(viewHolder)) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else 0
        return ItemTouchHelper.Callback.makeMovementFlags(
            //拖动
            dragFlags,
            //侧滑删除 的支持的方向
            0
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (!isMovable(source)) {
            return false
        }
        if (!canSwapPair(source, target)) {
            return false
        }
        val fromPosition = source.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        YXLog.d(
            "MoreFunctionAdapter",
            "fromPosition:" + fromPosition + ", toPosition:" + toPosition
        )
        // Assumes the backing data is mutable. Removing, then inserting at the target shifts the
        // rows in between. Example: moving from 1 to 3 in [a,b,c,d] gives [a,c,d,b].
        val list = data as MutableList<Any?>
        list.add(toPosition, list.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
        dirty = true
        return true
    }

    /**
     * Rebinds every row so each one reflects the new mode. Leaving edit mode clears dirty, so
     * isDirty has to be read before turning edit mode off.
     */
    fun setEditMode(editMode: Boolean, notify: Boolean = true) {
        this.editMode = editMode
        if (!editMode) {
            dirty = false
        }
        if (notify) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * Currently true only when both rows are movable.
     */
    private fun canSwapPair(source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        //目前只支持FunctionItem及MoreFunction之间的交换
        var sourceMovable = isMovable(source)
        var targetMovable = isMovable(target)
        return sourceMovable && targetMovable
    }

    private fun isMovable(holder: RecyclerView.ViewHolder): Boolean {
        val isFunctionRow = (holder.itemViewType
                == getItemViewType(FunctionItem::class.java)
                || holder.itemViewType
                == getItemViewType(SystemConfigOtherResponse.MoreFunction::class.java))
        return editMode && dragEnabled && isFunctionRow
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        viewHolder.itemView.scaleX = 1.0f
        viewHolder.itemView.scaleY = 1.0f
    }

    /**
     * Builds a new list with the item appended and hands it to updateData, instead of mutating
     * data in place.
     */
    fun addItem(item: Any) {
        val newData = data + item
        updateData(newData)
        dirty = true
    }

    /**
     * Does nothing when the item is absent. Otherwise it removes the item by equality and notifies
     * removal at the index found.
     */
    fun removeItem(item: Any) {
        val data = this.data
        val stockIndex = data.indexOf(item)
        if (stockIndex == -1) {
            return
        }
        data.remove(item)
        notifyItemRemoved(stockIndex)
        dirty = true
    }
}
