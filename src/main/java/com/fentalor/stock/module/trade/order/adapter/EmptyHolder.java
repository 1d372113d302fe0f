package com.fentalor.stock.module.trade.order.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/** Row shown in place of the unfinished orders when there are none. */
public class EmptyHolder extends RecyclerView.ViewHolder {
    public final View contentView;

    public EmptyHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.layout_content);
    }
}
