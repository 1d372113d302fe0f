/*
 * Wraps another RecyclerView adapter and lays its positions out as header rows, then the inner
 * adapter's items, then footer rows. Header and footer views sit in sparse arrays keyed by view
 * type. Each key is both the view type reported for its position and the lookup key when a holder
 * is created. Inner positions are shifted down by the header count before type and bind calls go
 * to the inner adapter. Header and footer rows are never bound; their stored views are shown as
 * they are.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderAndFooterWrapper<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Key is the view type, index order is display order, so keyAt(position) gives the type of the
     * header at that position.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(T adapter) {
        innerAdapter = adapter;
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Footers start right after headers and inner items, e.g. 2 headers and 5 items make
        // positions 7 and up footers.
        return position >= getHeaderCount() + getAdapterItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getAdapterItemCount();
    }

    private int getAdapterItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Removes headers and inner items to get the footer index, e.g. position 8 with 2
            // headers and 5 items gives footer index 1.
            return footerViews.keyAt(position - getHeaderCount() - getAdapterItemCount());
        } else {
            // Inner view types must not match any header or footer key, or onCreateViewHolder
            // would hand out a header or footer view for an inner item.
            return innerAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
        // Set again on every bind, and setOnClickListener replaces the previous listener, so a
        // recycled holder never keeps a stale click target.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    private void onItemClick(RecyclerView.ViewHolder holder, View view) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Header keys are checked before footer keys, so a type present in both arrays resolves to
        // the header view.
        if (headerViews.get(viewType) != null) {
            return new CommonViewHolder(headerViews.get(viewType));

        } else if (footerViews.get(viewType) != null) {
            return new CommonViewHolder(footerViews.get(viewType));

        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public class CommonViewHolder extends RecyclerView.ViewHolder {

        public CommonViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
