package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Daily short-selling history of a stock: short shares (all exchanges, Nasdaq, NYSE), their share
 * of volume, and the day's prices. Prices are scaled by the stock's price base.
 */
public class SellingRatioResponse {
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
        private long volume;
        private long shortShares;
        private double shortSharesPct;
        private long nasdaqShortShares;
        private long nyseShortShares;

        public long getDate() { return date; }

        public double getOpen() { return open; }

        public double getClose() { return close; }

        public double getPreClose() { return preClose; }

        public double getPctchng() { return pctchng; }

        public long getVolume() { return volume; }

        public long getShortShares() { return shortShares; }

        public double getShortSharesPct() { return shortSharesPct; }

        public long getNasdaqShortShares() { return nasdaqShortShares; }

        public long getNyseShortShares() { return nyseShortShares; }
    }
}
