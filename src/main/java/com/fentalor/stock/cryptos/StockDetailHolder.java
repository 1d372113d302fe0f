package com.fentalor.stock.cryptos;

import com.fentalor.stock.databinding.FragmentStockDetailBinding;

/** One cached stock-detail page: its binding, kept for reuse by {@link ViewCache}. */
public class StockDetailHolder {

    public final FragmentStockDetailBinding binding;

    public StockDetailHolder(FragmentStockDetailBinding binding) {
        this.binding = binding;
    }
}
