/*
 * Holds one intraday point that Gson fills from JSON; every field is primitive, so a key the reply
 * omits reads as 0 instead of null.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** One minute of an intraday line: price, average price, volume and amount. */
public class TimeSharingData {
    @SerializedName("time")
    private long time;
    @SerializedName("price")
    private double price;
    @SerializedName("avg")
    private double avg;
    @SerializedName("volume")
    private long volume;
    @SerializedName("amount")
    private double amount;
    /**
     * pclose travels on every point rather than once per line; this class does not check that
     * points agree on it.
     */
    @SerializedName("pclose")
    private double pclose;

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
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

    public double getPclose() {
        return pclose;
    }
}
