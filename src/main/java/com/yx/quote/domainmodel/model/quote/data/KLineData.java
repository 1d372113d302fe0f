/*
 * Holds one candle bar that Gson fills from JSON, with open, high, low, close, pclose, avg,
 * volume, amount and further fields such as post_volume and impliedVolatility. All fields are
 * primitives, so a key missing from the reply reads as 0, which a chart would draw as a real zero
 * price.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** One bar of a candle chart; prices are plain values, time yyyyMMddHHmmss. */
public class KLineData {
    /**
     * Because the yyyyMMddHHmmss form is fixed-width with the largest unit first, comparing two
     * time values as plain longs orders bars by time.
     */
    @SerializedName("time")
    private long time;
    @SerializedName("open")
    private double open;
    @SerializedName("high")
    private double high;
    @SerializedName("low")
    private double low;
    @SerializedName("close")
    private double close;
    @SerializedName("pclose")
    private double pclose;
    @SerializedName("avg")
    private double avg;
    @SerializedName("volume")
    private long volume;
    @SerializedName("amount")
    private double amount;
    @SerializedName("roc")
    private double roc;
    @SerializedName("turnover_rate")
    private double turnover_rate;
    /**
     * post_volume and post_amount stay 0 for bars whose JSON omits them.
     */
    @SerializedName("post_volume")
    private long post_volume;
    @SerializedName("post_amount")
    private double post_amount;
    @SerializedName("impliedVolatility")
    private double impliedVolatility;

    public long getTime() {
        return time;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public double getPclose() {
        return pclose;
    }

    public double getAvg() {
        return avg;
    }

    public long getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public double getRoc() {
        return roc;
    }

    public double getTurnover_rate() {
        return turnover_rate;
    }

    public long getPost_volume() {
        return post_volume;
    }

    public double getPost_amount() {
        return post_amount;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }
}
