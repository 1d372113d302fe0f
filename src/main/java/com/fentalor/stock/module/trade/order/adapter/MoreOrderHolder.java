package com.fentalor.stock.module.trade.order.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import placeholder.ActionItem;

/** Last row of a cut list; a tap runs the item's action (opens the full order list). */
public class MoreOrderHolder extends RecyclerView.ViewHolder {
    public MoreOrderHolder(View itemView) {
        super(itemView);
    }

    public void bind(ActionItem item) {
        itemView.setOnClickListener(v -> item.getAction().invoke());
    }
}
