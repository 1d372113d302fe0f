/*
 * Shows recommended stocks, one row each with name and code, from the adapter's own copy of the
 * list last passed to setData.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/** Grid of recommended stocks (name and code) on an empty watch list. */
public class StockCommendAdapter extends RecyclerView.Adapter<StockCommendAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * The adapter owns this copy: setData copies the caller's items, so later changes to the
     * caller's list don't reach the grid until setData is called again.
     */
    private final List<Stock> stocks = new ArrayList<>();

    public StockCommendAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null clears the grid, the same as an empty list; either way the whole grid is redrawn.
     */
    public void setData(List<? extends Stock> list) {
        stocks.clear();
        if (list != null) {
            stocks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_stock_commend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.name.setText(stock.getName());
        holder.code.setText(stock.getCode());
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            code = v.findViewById(R.id.tv_code);
        }
    }
}
