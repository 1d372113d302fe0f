package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

/** The traditional page's extra handicap rows: the day's dealing figures (see StockDealView). */
public class StockExtraPankouTraditionalView extends StockDealView {
    public StockExtraPankouTraditionalView(Context context) {
        super(context);
    }

    public StockExtraPankouTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
