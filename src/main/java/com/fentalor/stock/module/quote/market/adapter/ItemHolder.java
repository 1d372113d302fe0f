/*
 * Wraps a rank-by-change row and creates its view binding once in the constructor. Later binds
 * then read the views through getBinding without looking them up again.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.view.View;

import com.fentalor.stock.databinding.ItemRankByRocBinding;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;

/** Row holder of RankByRocAdapter: the views of item_rank_by_roc, bound once. */
public class ItemHolder extends HVSRecyclerViewHolder {
    private final ItemRankByRocBinding binding;

    public ItemHolder(View itemView) {
        super(itemView);
        binding = ItemRankByRocBinding.bind(itemView);
    }

    public ItemRankByRocBinding getBinding() {
        return binding;
    }
}
