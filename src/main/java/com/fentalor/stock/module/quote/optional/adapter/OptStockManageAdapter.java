/*
 * Backs the watch-list editing screen: each row shows a stock's name and code, a selection mark, a
 * move-to-top button and a drag handle. moveItem reorders the caller's own list. Checked rows are
 * tracked as stock ids in selectedIds, so a selection survives reordering. A row tap toggles its
 * selection and calls onSelectionChanged. A top-button tap reports the row's current position
 * through onItemToTop and leaves the move itself to the listener.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import draggable.ItemDragAdapter;
import draggable.ItemDragRange;

/**
 * Rows of the watch-list editor: a check box, name and code, a move-to-top button and a drag
 * handle. Works on the caller's list in place; the selection is kept as stock ids.
 */
public class OptStockManageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<OptStockManageAdapter.Holder>
        implements ItemDragAdapter<OptStockManageAdapter.Holder> {

    public interface OptStockManageListener {
        void onSelectionChanged();

        void onItemToTop(int position);
    }

    private final LayoutInflater inflater;
    private final List stocks;
    private final OptStockManageListener listener;
    /**
     * Ids of checked stocks, each at most once: a tap toggles an id, and the bulk methods clear
     * the list before adding.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();

    public OptStockManageAdapter(Context context, List stocks, OptStockManageListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.stocks = stocks;
        this.listener = listener;
        // Stable ids come from getItemId, the hashCode of each stock's id string, so a row keeps
        // its identity when moveItem shifts it.
        setHasStableIds(true);
    }

    /**
     * Returns the live selection list, not a copy; changing it changes which rows show as checked
     * on the next bind.
     */
    public ArrayList<String> getHashIdString() {
        return selectedIds;
    }

    /**
     * Replaces the selection with one id, or with none for null, and redraws; unlike selectAll and
     * clearSelection it does not call onSelectionChanged.
     */
    public void setSelectedStock(String stockId) {
        selectedIds.clear();
        if (stockId != null) {
            selectedIds.add(stockId);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectedIds.clear();
        // Every element is cast to Stock, so the list passed in must hold only Stock objects.
        for (Object o : stocks) {
            selectedIds.add(((Stock) o).getId());
        }
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    @Override
    public long getItemId(int position) {
        return ((Stock) stocks.get(position)).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_opt_stock_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = (Stock) stocks.get(position);
        holder.name.setText(stock.getName());
        holder.code.setText(stock.getCode());
        holder.select.setSelected(selectedIds.contains(stock.getId()));
        // The click reads the row's position at tap time instead of capturing position, since a
        // drag may have moved the row after binding. List.remove returns false when the id was
        // absent, and that is what turns the remove into an add.
        holder.itemView.setOnClickListener(v -> {
            if (!selectedIds.remove(stock.getId())) {
                selectedIds.add(stock.getId());
            }
            notifyItemChanged(holder.getAdapterPosition());
            listener.onSelectionChanged();
        });
        holder.top.setOnClickListener(v -> listener.onItemToTop(holder.getAdapterPosition()));
    }

    /**
     * Reorders only the data list: with [A, B, C], moving 0 to 2 removes A to give [B, C], then
     * inserts it at 2 to give [B, C, A].
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            stocks.add(toPosition, stocks.remove(fromPosition));
        }
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        // A drag starts only when the point lies within the handle's left, right, top and bottom,
        // edges included; those bounds are in the coordinates of the handle's parent.
        View handle = holder.drag;
        return x >= handle.getLeft() && x <= handle.getRight() && y >= handle.getTop() && y <= handle.getBottom();
    }

    @Override
    public ItemDragRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    static class Holder extends AbstractDraggableItemViewHolder {
        final ImageView select;
        final TextView name;
        final TextView code;
        final ImageView top;
        final ImageView drag;

        Holder(View v) {
            super(v);
            select = v.findViewById(R.id.iv_select);
            name = v.findViewById(R.id.tv_name);
            code = v.findViewById(R.id.tv_code);
            top = v.findViewById(R.id.iv_top);
            drag = v.findViewById(R.id.iv_drag);
        }
    }
}
