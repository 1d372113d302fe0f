package com.fentalor.stock.module.quote.monitor.api.request;

import java.util.List;

/**
 * A page of signals of a market (0 HK, 1 US, 2 A-shares, 3 all) and tab: pageSize signals older
 * than the one at seqNum/unixTime (both 0 for the newest), of the group code (index or industry
 * tabs) or of the given stock ids (watch list tab).
 */
public class SignalListRequestBody {
    private final int marketType;
    private final int tabType;
    private final int pageSize;
    private final long seqNum;
    private final long unixTime;
    private final String code;
    private final List<String> stockIds;

    public SignalListRequestBody(int marketType, int tabType, int pageSize, long seqNum, long unixTime, String code,
                                 List<String> stockIds) {
        this.marketType = marketType;
        this.tabType = tabType;
        this.pageSize = pageSize;
        this.seqNum = seqNum;
        this.unixTime = unixTime;
        this.code = code;
        this.stockIds = stockIds;
    }

    public int getMarketType() {
        return marketType;
    }

    public int getTabType() {
        return tabType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getSeqNum() {
        return seqNum;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public String getCode() {
        return code;
    }

    public List<String> getStockIds() {
        return stockIds;
    }
}
