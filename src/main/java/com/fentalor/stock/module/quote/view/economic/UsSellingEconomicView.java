package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

/** The US daily short-selling chart: bars of the shares sold short, the line their ratio of the volume. */
public class UsSellingEconomicView extends EconomicView {
    public UsSellingEconomicView(Context context) {
        super(context);
    }

    public UsSellingEconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected double barValue(EconomicHistoryItem item) {
        return item.shortShares;
    }
}
