/*
 * Holds one page of signal rows and the cursor for the page that follows. Each ListBean names a
 * stock by market and symbol, with the signal's type code, name, time and price. price and pctchng
 * are longs, and each row carries its own priceBase. Only getters are declared, so nothing here
 * changes the fields.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Bull and bear (trend) signals, newest first, paged by the (seq num, unix time) cursor.
 */
@Keep
public class PbSignalResponse {
    private List<ListBean> list;
    private boolean hasMore;
    /**
     * nextPageSeqNum and nextPageUnixTime make up one cursor; take both from the same response
     * when asking for the next page.
     */
    private long nextPageSeqNum;
    private long nextPageUnixTime;

    @Keep
    public static class ListBean {
        private String market;
        private String symbol;
        private String name;
        private int signalType;
        private String signalName;
        private long unixTime;
        private long price;
        private int priceBase;
        private long pctchng;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        /** 1 bullish, 2 bearish. */
        public int getSignalType() {
            return signalType;
        }

        public String getSignalName() {
            return signalName;
        }

        public long getUnixTime() {
            return unixTime;
        }

        public long getPrice() {
            return price;
        }

        public int getPriceBase() {
            return priceBase;
        }

        public long getPctchng() {
            return pctchng;
        }
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * The getter is named getHasMore, not isHasMore as in FundFlowResponse, so callers must use
     * this exact name.
     */
    public boolean getHasMore() {
        return hasMore;
    }

    public long getNextPageSeqNum() {
        return nextPageSeqNum;
    }

    public long getNextPageUnixTime() {
        return nextPageUnixTime;
    }
}
