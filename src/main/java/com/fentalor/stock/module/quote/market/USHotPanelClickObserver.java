/*
 * Handles click events of a US market hot panel by opening, in the fragment's activity, the detail
 * page of the stock it was built with.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;

import kotlin.Unit;

/**
 * Opens the panel's detail only when its quote carries sector data; otherwise the tap does
 * nothing.
 */
class USHotPanelClickObserver extends NextObserver<Unit> {
    final QuoteTagBean panel;
    final Stock stock;
    final USMarketFragment fragment;

    USHotPanelClickObserver(USMarketFragment fragment, QuoteTagBean quoteTagBean, Stock stock) {
        this.fragment = fragment;
        panel = quoteTagBean;
        this.stock = stock;
    }

    @Override
    public void onNext(Unit event) {
        // The guard reads the panel's quote info, which must be non-null. The page it opens is for
        // the separately passed stock, not one taken from the panel.
        if (panel.getQuoteInfo().getQuote_data() != null && panel.getQuoteInfo().getQuote_data().getSectorData() != null) {
            StockDetailActivity.startActivity(fragment.mActivity, stock);
        }
    }
}
