/*
 * Reply of a paged tick query. It holds the market, the page's tradeTime, startSeqId and
 * pageSession, and the TickData list, all read-only once Gson fills them.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.TickData;

/** A page of ticks and the cursor of the next page. */
public class TickProResponse {
    @SerializedName("market")
    private String market;
    @SerializedName("tradeTime")
    private long tradeTime;
    /**
     * startSeqId and tradeTime are longs, and pageSession is an int; any missing key leaves its
     * field at 0.
     */
    @SerializedName("startSeqId")
    private long startSeqId;
    @SerializedName("pageSession")
    private int pageSession;
    @SerializedName("list")
    private java.util.List<TickData> list;

    public String getMarket() {
        return market;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public long getStartSeqId() {
        return startSeqId;
    }

    public int getPageSession() {
        return pageSession;
    }

    public java.util.List<TickData> getList() {
        return list;
    }
}
