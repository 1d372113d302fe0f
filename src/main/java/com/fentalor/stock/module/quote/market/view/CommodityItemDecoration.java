package com.fentalor.stock.module.quote.market.view;

import java.util.List;

/** Spacing of the commodity grid: the one-column stock and filler cells get even gaps, titles none. */
public class CommodityItemDecoration extends MarketDecoration {
    public CommodityItemDecoration(List<?> items) {
        super(items);
    }
}
