/*
 * Lists stock groups on a management screen and supports drag reordering through the draggable
 * library. Each row shows a title: a fixed resource title for a built-in id, otherwise the group's
 * name. Every row except id 9 also shows the stock count reported by OptStockManager. Groups with
 * id 10 or above get edit and delete icons, and lower ids show placeView in their place. Edit and
 * delete clicks pass the holder's current adapter position to OnGroupManageListener. moveItem
 * reorders the shared groups list in place, so the caller's list always reflects the dragged
 * order.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

import draggable.ItemDragAdapter;
import draggable.ItemDragRange;

public class OptStockGroupManageAdapter extends RecyclerView.Adapter<OptStockGroupManageAdapter.ManageViewHolder> implements ItemDragAdapter<OptStockGroupManageAdapter.ManageViewHolder> {

    public interface OnGroupManageListener {
        void onEditGroupName(int position);

        void onDeleteGroup(int position);
    }


    private Context context;
    /**
     * Held by reference; moveItem edits it directly, and getItemId reads OptGroup ids from it.
     */
    private List groups;

    private OnGroupManageListener listener;

    public OptStockGroupManageAdapter(Context context, List groups, OnGroupManageListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;

        // Stable ids are the group ids, so RecyclerView can track a row through moves by its group
        // rather than its position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getItemId(int position) {
        return ((OptGroup) groups.get(position)).getId();
    }

    @Override
    public ManageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.optional_stock_group_manage_item, parent, false);
        return new ManageViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ManageViewHolder holder, int position) {
        OptGroup groupBean = (OptGroup) groups.get(position);
        // 用户自建分组（id >= 10）可编辑、删除
        holder.deleteIcon.setVisibility(((OptGroup) groups.get(position)).getId() >= 10 ? View.VISIBLE : View.GONE);
        // placeView is shown exactly when the icons are hidden, e.g. visible for id 4 and gone for
        // id 15.
        holder.placeView.setVisibility(((OptGroup) groups.get(position)).getId() < 10 ? View.VISIBLE : View.GONE);
        holder.editIcon.setVisibility(holder.deleteIcon.getVisibility());
        // Group 9 shows only its title, with no stock count.
        if (groupBean.getId() == 9) {
            holder.nameView.setText(getGroupName(groupBean));
        } else {
            // The count is read from OptStockManager at bind time, not from the OptGroup object.
            holder.nameView.setText(context.getString(R.string.optionalStock_group_itemInfo, getGroupName(groupBean),
                    SingleManager.getOptStockManager().getStocks(groupBean.getId()).size()));
        }

        holder.editIcon.setOnClickListener(v -> {
            // The position is read when the click happens rather than captured at bind, so after a
            // drag the listener gets the row's present index; NO_POSITION, which means the row has
            // no current adapter position, is skipped.
            int current = holder.getAdapterPosition();
            if (listener != null && current != RecyclerView.NO_POSITION) {
                // Reports the holder's current adapter position.
                listener.onEditGroupName(current);
            }
        });

        holder.deleteIcon.setOnClickListener(v -> {
            // Follows the same position rule as edit; the listener null check happens in
            // onDeleteClick.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                onDeleteClick(current, v);
            }
        });
    }

    private String getGroupName(OptGroup optGroup) {
        // Uses the same mapping as the pager adapters, but id 3 always maps to hs_stock with no
        // feature check.
        switch (optGroup.getId()) {
            case 0:
                return ResUtils.getStringFromTop(R.string.all);
            case 1:
                return ResUtils.getStringFromTop(R.string.hk_stock);
            case 2:
                return ResUtils.getStringFromTop(R.string.us_stock);
            case 3:
                return ResUtils.getStringFromTop(R.string.hs_stock);
            case 4:
                return ResUtils.getStringFromTop(R.string.hold);
            case 5:
                return ResUtils.getStringFromTop(R.string.recent_trade);
            case 6:
                return ResUtils.getStringFromTop(R.string.us_option);
            case 8:
                return ResUtils.getStringFromTop(R.string.product_fund);
            case 9:
                return ResUtils.getStringFromTop(R.string.strategy);
            default:
                return optGroup.getName();
        }
    }

    //----------------------------start 单击事件---------------------------
    private void onDeleteClick(int position, View v) {
        if (listener != null) {
            listener.onDeleteGroup(position);
        }
    }
    //----------------------------end 单击事件---------------------------

    @Override
    public void moveItem(int fromPosition, int toPosition) {

        if (fromPosition == toPosition) {
            return;
        }

        // Removing shifts the later items, so toPosition is an index in the resulting list; for
        // example, [A, B, C] moved from 0 to 2 gives [B, C, A].
        final OptGroup item = (OptGroup) groups.remove(fromPosition);
        groups.add(toPosition, item);
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull ManageViewHolder holder, int position, int x, int y) {
        final View dragHandleView = holder.dragHandle;

        // A drag starts only when the touch point lies inside the handle's left, top, right and
        // bottom edges, with the edges themselves included.
        if (y <= dragHandleView.getBottom() &&
                y >= dragHandleView.getTop() &&
                x >= dragHandleView.getLeft() &&
                x <= dragHandleView.getRight()) {
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public ItemDragRange onGetItemDraggableRange(@NonNull ManageViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted, so built-in groups can be reordered too.
        return true;
    }


    static class ManageViewHolder extends AbstractDraggableItemViewHolder {
        public TextView nameView;
        public ImageView deleteIcon;
        public ImageView editIcon;
        public ImageView dragHandle;
        public View container;
        public View placeView;

        public ManageViewHolder(View itemView) {
            super(itemView);

            initViews();
        }

        private void initViews() {
            nameView = itemView.findViewById(R.id.stock_group_name);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            editIcon = itemView.findViewById(R.id.iv_edit_name);
            dragHandle = itemView.findViewById(R.id.action);
            container = itemView.findViewById(R.id.container);
            placeView = itemView.findViewById(R.id.place_view);
        }
    }
}
