/*
 * Shows each PankouData as a label and a value, with any arrow text appended to the value.
 * setDataList keeps the list it is given and redraws every cell. A value colour of 0 means the
 * value takes the label's colours.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

import pankou.PankouData;

/**
 * Cells of the traditional pankou grid: each a label and its coloured value.
 */
public class TraditionalPankouAdapter extends RecyclerView.Adapter<TraditionalPankouAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<PankouData> dataList = new ArrayList<>();

    public TraditionalPankouAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<PankouData> getDataList() {
        return dataList;
    }

    public void setDataList(List<PankouData> dataList) {
        // The caller's list itself is kept, not a copy, so its later changes show at the next
        // bind; null becomes an empty list.
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_traditional_pankou, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PankouData data = dataList.get(position);
        holder.name.setText(data.getName());
        String arrow = data.getArrow();
        // With no arrow only the value shows; otherwise the arrow text follows the value with no
        // space.
        holder.value.setText(arrow == null ? data.getValue() : data.getValue() + arrow);
        // Colour 0 means no colour was set; the else branch is needed because holders are reused,
        // and without it a cell would keep the previous cell's colour.
        if (data.getValueColor() != 0) {
            holder.value.setTextColor(data.getValueColor());
        } else {
            holder.value.setTextColor(holder.name.getTextColors());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            value = itemView.findViewById(R.id.tv_value);
        }
    }
}
