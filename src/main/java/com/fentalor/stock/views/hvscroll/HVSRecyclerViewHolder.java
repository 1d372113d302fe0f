package com.fentalor.stock.views.hvscroll;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a horizontally scrolling list: finds its views by id (cached) and reports clicks.
 * bind, bindItem and bindTips are one binding step under the names subclasses use.
 */
public class HVSRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public HVSRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setItemClickListener(ItemClickListener listener) {
        if (listener == null) {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            return;
        }
        itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        itemView.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));
    }

    protected void bind(int position, Object data) {
        bindItem(position, data);
    }

    protected void bindItem(int position, Object data) {
        bindTips(position, data);
    }

    protected void bindTips(int position, Object data) {
    }
}
