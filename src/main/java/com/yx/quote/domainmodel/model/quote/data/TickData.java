package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** One trade: sequence id, time, price, volume and direction (1 buy, 2 sell, 0 neutral). */
public class TickData {
    @SerializedName("seqId")
    private long seqId;
    @SerializedName("time")
    private long time;
    @SerializedName("price")
    private double price;
    @SerializedName("volume")
    private long volume;
    @SerializedName("direct")
    private int direct;
    @SerializedName("tradeType")
    private int tradeType;
    @SerializedName("exchange")
    private int exchange;

    public long getSeqId() {
        return seqId;
    }

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public long getVolume() {
        return volume;
    }

    public int getDirect() {
        return direct;
    }

    public int getTradeType() {
        return tradeType;
    }

    /** Index of the exchange that reported the trade (US consolidated quotes). */
    public int getExchange() {
        return exchange;
    }

    /** Identifies a tick across pages: "time-seqId", as the tick lists' comparators split it. */
    public String getKey() {
        return time + "-" + seqId;
    }
}
