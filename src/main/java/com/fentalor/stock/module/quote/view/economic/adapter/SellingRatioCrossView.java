/*
 * Keeps the base tip's date, close and ratio lines, but makes the last line the day's total volume
 * instead of the holding change.
 */
package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;

/** Cross tip of the short-selling chart: the short ratio and the day's volume. */
public class SellingRatioCrossView extends EconomicCrossView {
    public SellingRatioCrossView(Context context) {
        super(context);
    }

    public SellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected double holdingValue(EconomicHistoryItem item) {
        // The base formats this as a volume, in the same way as the amount it replaces.
        return item.volume;
    }
}
