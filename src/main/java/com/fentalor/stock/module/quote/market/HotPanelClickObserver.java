/*
 * Handles throttled taps on a concept or industry panel by opening the stock detail page for the
 * panel's stock.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;

import kotlin.Unit;

class HotPanelClickObserver extends NextObserver<Unit> {
    final QuoteTagBean quoteTagBean;
    final HSMarketFragment fragment;
    final Stock stock;

    HotPanelClickObserver(HSMarketFragment hSMarketFragment, QuoteTagBean quoteTagBean, Stock stock) {
        this.fragment = hSMarketFragment;
        this.quoteTagBean = quoteTagBean;
        this.stock = stock;
    }

    @Override
    public void onNext(Unit click) {
        // Taps do nothing until the panel's quote carries sector data; while the quote data or its
        // sector data is null, the panel ignores clicks.
        if (this.quoteTagBean.getQuoteInfo().getQuote_data() == null || this.quoteTagBean.getQuoteInfo().getQuote_data().getSectorData() == null) {
            return;
        }
        StockDetailActivity.startActivity(((BaseFragment) this.fragment).mActivity, this.stock);
    }
}
