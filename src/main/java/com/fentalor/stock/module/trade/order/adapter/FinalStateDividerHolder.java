package com.fentalor.stock.module.trade.order.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Divider row between unfinished and finished orders. */
public class FinalStateDividerHolder extends RecyclerView.ViewHolder {
    public FinalStateDividerHolder(View itemView) {
        super(itemView);
    }
}
