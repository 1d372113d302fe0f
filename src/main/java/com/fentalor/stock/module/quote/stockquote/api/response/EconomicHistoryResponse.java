package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * Daily holding history of one broker in a stock, with the day's prices (scaled by the stock's
 * price base).
 */
public class EconomicHistoryResponse {
    private List<ListBean> list;
    private boolean hasMore;
    /** When the data was updated (yyyyMMddHHmmssSSS). */
    private long updateTime;
    /** Decimal places of the prices in the list (prices come as integers). */
    private int priceBase;

    public long getUpdateTime() { return updateTime; }

    public int getPriceBase() { return priceBase; }

    public List<ListBean> getList() { return list; }

    /** Whether older days follow (the next page). */
    public boolean isHasMore() { return hasMore; }

    public static class ListBean {
        private String date;
        private double open;
        private double close;
        private double preClose;
        private double pctchng;
        private double holdRatio;
        private long holdVolume;
        private int changeRatio;
        private long changeVolume;

        public String getDate() { return date; }

        public double getOpen() { return open; }

        public double getClose() { return close; }

        public double getPreClose() { return preClose; }

        public double getPctchng() { return pctchng; }

        public double getHoldRatio() { return holdRatio; }

        public long getHoldVolume() { return holdVolume; }

        public int getChangeRatio() { return changeRatio; }

        public long getChangeVolume() { return changeVolume; }
    }
}
