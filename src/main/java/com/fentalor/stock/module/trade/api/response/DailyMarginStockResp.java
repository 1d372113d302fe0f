package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** A stock that can be traded on daily margin, with its last quote once fetched (not sent by the server). */
@Keep
public class DailyMarginStockResp {
    private String stockCode;
    private String stockName;
    private String lowerMarket;
    private transient QuoteInfo quote;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getLowerMarket() {
        return lowerMarket;
    }

    public void setLowerMarket(String lowerMarket) {
        this.lowerMarket = lowerMarket;
    }

    public QuoteInfo getQuote() {
        return quote;
    }

    public void setQuote(QuoteInfo quote) {
        this.quote = quote;
    }
}
