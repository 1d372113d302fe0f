/*
 * Binds a list of multi-asset blocks to cards showing each block's name, code and change rate
 * exactly as given. The adapter keeps its own copy of the list, replaced wholesale by setBlocks.
 * It also holds a column id that callers set and read back, but binding never uses it.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;

import java.util.ArrayList;
import java.util.List;

/** Horizontal cards of one multi-asset column on the search page: name, code and change rate. */
public class ETFAdapter extends RecyclerView.Adapter<ETFAdapter.Holder> {

    private final Context context;
    /**
     * Holds copies of the references, so the caller's list can change without affecting the cards
     * until setBlocks is called again.
     */
    private final List<MultiassetBean.BlockBean> blocks = new ArrayList<>();
    private String columnId;

    public ETFAdapter(List<MultiassetBean.BlockBean> blocks, Context context) {
        this.context = context;
        // Goes through setBlocks so a null list starts as empty, the same as in a later update.
        setBlocks(blocks);
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setBlocks(List<MultiassetBean.BlockBean> list) {
        blocks.clear();
        if (list != null) {
            blocks.addAll(list);
        }
        // Redraws every card because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_etf_block, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MultiassetBean.BlockBean block = blocks.get(position);
        holder.name.setText(block.getName());
        holder.code.setText(block.getCode());
        // The change rate is shown as the raw string from the bean, with no formatting or
        // colouring here.
        holder.roc.setText(block.getRoc());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView roc;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            code = v.findViewById(R.id.tv_code);
            roc = v.findViewById(R.id.tv_roc);
        }
    }
}
