package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** The traditional page's queue section: the same gears as BrokerView, fed through quoteInfoObserver. */
public class StockBrokerTraditionalView extends BrokerView {
    public final Observer<QuoteInfo> quoteInfoObserver = this;

    public StockBrokerTraditionalView(Context context) {
        super(context);
    }

    public StockBrokerTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
