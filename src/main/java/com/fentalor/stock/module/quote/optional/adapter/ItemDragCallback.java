/*
 * Drives drag-to-reorder for the OptStockAdapter list through ItemTouchHelper. getMovementFlags
 * decides which holders may move and in which directions. onMove checks each swap against view
 * type and, under smart sort, the market group, before telling the adapter to move the item.
 * onSelectedChanged raises the dragged card and clearView restores it. The swipe flags passed to
 * makeMovementFlags are zero, so swiping is not enabled.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.graphics.Canvas;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * Captured in onMove from the RecyclerView, so it is set only after a move over an
     * OptStockAdapter.
     */
    private OptStockAdapter adapter;
    /**
     * True from the first real position change of a drag until clearView ends the drag.
     */
    private boolean isDragging;
    /**
     * Set true in clearView and set back to false by every onChildDrawOver call while items are
     * drawn.
     */
    private boolean clearPending;

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    // 深市与沪市之间可以互相拖动
    private boolean isSameMarket(String codeX, String codeY) {
        // For example, "sz" and "sh" are grouped in either order, "hk" matches "hk" through
        // TextUtils.equals, and "hk" with "sz" returns false. Two null markets also count as
        // equal.
        if (("sz".equals(codeX) && "sh".equals(codeY))
                || ("sh".equals(codeX)
                && "sz".equals(codeY))) {
            return true;
        }
        return TextUtils.equals(codeX, codeY);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        YXLog.d("dragCallBack", "clearView");
        clearPending = true;
        // The drag has ended: the drag flag is reset, and the pressed background and 1.02 scale
        // set in onSelectedChanged are undone over 100 ms.
        isDragging = false;
        if (viewHolder instanceof OptStockAdapter.StockViewHolder) {
            OptStockAdapter.StockViewHolder holder = (OptStockAdapter.StockViewHolder) viewHolder;
            holder.cardView.setBackgroundResource(R.drawable.bg_opt_stock);
            viewHolder.itemView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(100)
                    .start();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Items of view type 1 get no flags at all, so they can be neither dragged nor swiped.
        if (viewHolder.getItemViewType() == 1) {
            return 0;
        }
        int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids can reorder in all four directions. Any other layout manager, such as a vertical
        // list, allows only up and down.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof
                StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }


    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        YXLog.d("dragCallBack", "onChildDrawOver " + actionState);
        clearPending = false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {


//        选中类型和目标类型不一致
        if (target.getItemViewType() != viewHolder.getItemViewType()) {
            return false;
        }
        int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof OptStockAdapter) {
            OptStockAdapter wrapAdapter = (OptStockAdapter) adapter;
            this.adapter = wrapAdapter;
            // With smart sort on, a move is allowed only within one market group as decided by
            // isSameMarket. For example, an sh stock may pass an sz stock but not an hk one.
            if (SingleManager.getOptStockManager().isSmartSort()) {
                if (!isSameMarket(wrapAdapter.getStock(fromPosition).getMarket(), wrapAdapter.getStock(toPosition).getMarket())) {
                    return false;
                }
            }
        }
        //两个ViewHolder的position不同，则需要交换数据
        if (fromPosition != toPosition) {
            if (!isDragging) {
                isDragging = true;
            }
            // Returning true after moveItem tells ItemTouchHelper the swap happened. When both
            // positions are equal, nothing moves and false is returned.
            this.adapter.moveItem(fromPosition, toPosition);

            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The idle state, reached when the drag is released, and a null holder need nothing here;
        // clearView restores the card.
        if ((actionState == ItemTouchHelper.ACTION_STATE_IDLE) || viewHolder == null) {
            return;
        }
        if (viewHolder instanceof OptStockAdapter.StockViewHolder) {
            OptStockAdapter.StockViewHolder holder = (OptStockAdapter.StockViewHolder) viewHolder;
            // Highlights the picked card with the pressed background and a 2% enlargement over 100
            // ms.
            holder.cardView.setBackgroundResource(R.drawable.bg_opt_stock_pressed);
            viewHolder.itemView.animate()
                    .scaleX(1.02f)
                    .scaleY(1.02f)
                    .setDuration(100)
                    .start();
        }

    }
}
