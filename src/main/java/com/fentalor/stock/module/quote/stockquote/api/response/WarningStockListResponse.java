package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * The stocks the user has alerts on, each with how many alerts it has.
 */
public class WarningStockListResponse {
    private List<WarningStock> list;

    public List<WarningStock> getList() { return list; }

    public static class WarningStock {
        private String stockCode;
        private String stockMarket;
        private String stockName;
        private int count;

        public String getStockCode() { return stockCode; }

        public String getStockMarket() { return stockMarket; }

        public String getStockName() { return stockName; }

        public int getCount() { return count; }
    }
}
