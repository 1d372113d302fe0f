/*
 * Holds a short extended-session quote that Gson fills from JSON: session, now, change, roc and
 * time, all boxed.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** The short quote of the US extended session; session 1 is pre-market, 2 after-hours. */
public class SimpleQuoteData {
    /**
     * session stays null when absent, and the class does not check it against the known values, so
     * callers must handle other codes.
     */
    @SerializedName("session")
    private Integer session;
    @SerializedName("now")
    private Double now;
    @SerializedName("change")
    private Double change;
    @SerializedName("roc")
    private Double roc;
    @SerializedName("time")
    private Long time;

    public Integer getSession() {
        return session;
    }

    public Double getNow() {
        return now;
    }

    public Double getChange() {
        return change;
    }

    public Double getRoc() {
        return roc;
    }

    public Long getTime() {
        return time;
    }
}
