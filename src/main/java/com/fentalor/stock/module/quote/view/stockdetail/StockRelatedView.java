/*
 * Shows one row for the related listing, with its name as the label and its price and change rate
 * as the value. The row is rebuilt from each QuoteInfo sent to relatedQuoteObserver.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/** The related stock (the other listing of the same company): its price and change. */
public class StockRelatedView extends LinesLayout {
    private StockDetailViewModel viewModel;

    public final Observer<QuoteInfo> relatedQuoteObserver = info -> {
        QuoteData q = info == null ? null : info.getQuote_data();
        // Without quote data or a stock, the row already shown is kept.
        if (q == null || info.getStock() == null) return;
        // The value reads as the price, two spaces, then the rate with a percent sign. Either part
        // is "--" when missing.
        setRows(info.getStock().getName(), (q.getNow() == null ? "--" : Utils.reBuildNumWithoutZero(info.getPrice_base(), q.getNow()))
                + "  " + (q.getRoc() == null ? "--" : StockDealView.percent(q.getRoc())));
    };

    public StockRelatedView(Context context) {
        super(context);
    }

    public StockRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
