/*
 * Wraps one hot ETF response entry under the tag HOT_ETF_SECOND; it starts with a null quote that
 * setQuoteInfo fills in later.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * 热门ETF
 */
public class HotEtfBean extends QuoteTagBean {

    public HotEtfBean(HotETFResponse.ListDTO listDTO) {
        super(MarketTab.HOT_ETF_SECOND, null);
        hotEtf = listDTO;
    }

    public HotETFResponse.ListDTO hotEtf;

    public void setQuoteInfo(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
    }
}
