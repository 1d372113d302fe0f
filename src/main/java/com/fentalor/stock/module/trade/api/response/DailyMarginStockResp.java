package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** A stock that can be traded on daily margin. */
@Keep
public class DailyMarginStockResp {
    private String stockCode;
    private String stockName;
    private String lowerMarket;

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
}
