/*
 * Gson sets time and netin from the same-named JSON keys, and either one missing from the JSON
 * stays 0.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Net inflow at a time. */
public class CapNetData {
    @SerializedName("time")
    private long time;
    @SerializedName("netin")
    private double netin;

    public long getTime() {
        return time;
    }

    public double getNetin() {
        return netin;
    }
}
