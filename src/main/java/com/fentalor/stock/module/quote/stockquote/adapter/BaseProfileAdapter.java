package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter;

/**
 * A profile section's list that shows only its first previewCount rows until expanded. The state
 * is 1 (collapsed) or 2 (expanded); the pages call it display mode, expand state or limit. A tap
 * on a row goes to the item click listener with the row's position and item.
 */
public abstract class BaseProfileAdapter<VH extends RecyclerView.ViewHolder, T> extends SimpleRecyclerAdapter<VH, T> {
    public static final int COLLAPSED = 1;
    public static final int EXPANDED = 2;

    private final int previewCount;
    private int displayMode = COLLAPSED;

    public BaseProfileAdapter(Context context, int previewCount) {
        super(context);
        this.previewCount = previewCount;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** COLLAPSED shows the first previewCount rows; any other value shows all. */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    public int getExpandState() {
        return displayMode;
    }

    public void setExpandState(int state) {
        setDisplayMode(state);
    }

    public int getLimit() {
        return displayMode;
    }

    public void setLimit(int limit) {
        setDisplayMode(limit);
    }

    /** Binds a row; subclasses that bind through their own method override this. */
    public void bindItemView(VH holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        int size = mDataList.size();
        return displayMode == COLLAPSED ? Math.min(size, previewCount) : size;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(pos, getItemPosition(pos));
            }
        });
    }
}
