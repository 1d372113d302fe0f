package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The traditional page's queue section for stocks without the HK broker queue: the order counts
 * per gear, drawn again only for the first quote after a refresh asked for it.
 */
public class StockBrokerBmpView extends BrokerView {
    private boolean needRequest = true;

    public final Observer<QuoteInfo> quoteInfoObserver = info -> {
        if (!needRequest || info == null) return;
        needRequest = false;
        onChanged(info);
    };

    public StockBrokerBmpView(Context context) {
        super(context);
    }

    public StockBrokerBmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }
}
