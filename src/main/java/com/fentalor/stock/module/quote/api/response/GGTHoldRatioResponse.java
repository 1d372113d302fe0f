package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Daily Stock Connect (southbound) holding history of a stock: holdings, their ratio, the day's net
 * purchase and prices. Prices are scaled by the stock's price base.
 */
public class GGTHoldRatioResponse {
    private List<ListBean> list;
    private long nextPageRef;
    private boolean hasMore;
    /** Decimal places of the prices in the list (prices come as integers). */
    private int priceBase;

    /** Whether older pages remain. */
    public boolean isHasMore() { return hasMore; }

    public int getPriceBase() { return priceBase; }

    public List<ListBean> getList() { return list; }

    /** Where the next (older) page starts; sent back as the page reference. */
    public long getNextPageRef() { return nextPageRef; }

    public static class ListBean {
        private long date;
        private double open;
        private double close;
        private double preClose;
        private double pctchng;
        private double holdRatio;
        private long scmHoldings;
        private long netPurchaseAmount;

        public long getDate() { return date; }

        public double getOpen() { return open; }

        public double getClose() { return close; }

        public double getPreClose() { return preClose; }

        public double getPctchng() { return pctchng; }

        public double getHoldRatio() { return holdRatio; }

        public long getScmHoldings() { return scmHoldings; }

        public long getNetPurchaseAmount() { return netPurchaseAmount; }
    }
}
