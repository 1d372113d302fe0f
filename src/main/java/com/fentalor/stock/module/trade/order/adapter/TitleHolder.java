package com.fentalor.stock.module.trade.order.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/** Column title row; tapping the name column cycles the name sort. */
public class TitleHolder extends RecyclerView.ViewHolder {
    public final ImageView sortIcon;
    public final View sortButton;

    public TitleHolder(View itemView) {
        super(itemView);
        sortIcon = itemView.findViewById(R.id.ivNameSort);
        sortButton = itemView.findViewById(R.id.layoutName);
    }
}
