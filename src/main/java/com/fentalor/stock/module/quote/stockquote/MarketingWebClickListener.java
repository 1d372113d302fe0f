/*
 * Opens the marketing quotes web page when the user confirms the quote-permission dialog. A market
 * query parameter is added to the URL, taken from the activity's current stock.
 */
package com.fentalor.stock.module.quote.stockquote;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.HttpDomainPath;

class MarketingWebClickListener implements Tip.ConfirmCallback {
    final StockWarningActivity activity;

    MarketingWebClickListener(StockWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // US stocks get "?market=us"; every other stock, whatever its market, gets "?market=hk".
        String market = "?market=" + (StockWarningActivity.getStock(activity).isUSStock() ? "us" : "hk");
        CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + market);
    }
}
