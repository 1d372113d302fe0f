package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;

/** Cross tip of the US daily short-selling chart: the shares sold short that day. */
public class UsSellingRatioCrossView extends EconomicCrossView {
    public UsSellingRatioCrossView(Context context) {
        super(context);
    }

    public UsSellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected double holdingValue(EconomicHistoryItem item) {
        return item.shortShares;
    }
}
