package com.fentalor.stock.module.quote.market.view;

import java.util.List;

/** Spacing of the ETF list's grid: the one-column ETF cells get even gaps, titles none. */
public class ETFDecoration extends MarketDecoration {
    public ETFDecoration(List<?> items) {
        super(items);
    }
}
