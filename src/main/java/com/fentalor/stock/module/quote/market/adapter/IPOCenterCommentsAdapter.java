/*
 * Hands every part of the IPO centre's comment list to a StockCommentAdapter: row creation,
 * binding, and attach and detach calls. setData feeds the same list to both adapters, so positions
 * in this adapter and in rows match.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import callback.ItemCallback;

/**
 * The IPO centre's media comment rows (IPOCenterViewModel.CenterUrlEvent items), drawn as
 * {@link StockCommentAdapter} draws them; a tap hands the row's event to the listener.
 */
public class IPOCenterCommentsAdapter extends IPOCenterBaseAdapter {
    private final StockCommentAdapter rows = new StockCommentAdapter();

    /**
     * Both setters store the same single listener, so the later call wins.
     */
    public void setOnItemClickListener(ItemCallback listener) {
        setListener(listener);
    }

    public void setOnEventListener(ItemCallback listener) {
        setListener(listener);
    }

    @Override
    public void setData(List dataList) {
        rows.setDataList(dataList);
        super.setData(dataList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return rows.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Copies the listener into rows on every bind, so a listener set after the data still
        // reaches newly bound rows.
        rows.setListener(getListener());
        rows.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        rows.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        rows.onViewDetachedFromWindow(holder);
    }
}
