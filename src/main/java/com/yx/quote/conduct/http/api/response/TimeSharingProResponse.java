/*
 * Reply of a multi-day intraday query: an integer price base and, under days, one TimeSharingData
 * list for each day.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

/** Intraday lines, one list a day, oldest first. */
public class TimeSharingProResponse {
    @SerializedName("price_base")
    private int price_base;
    /**
     * Null, not empty, when the days key is missing; an inner list can be null in the same way.
     */
    @SerializedName("days")
    private java.util.List<java.util.List<TimeSharingData>> days;

    public int getPrice_base() {
        return price_base;
    }

    public java.util.List<java.util.List<TimeSharingData>> getDays() {
        return days;
    }
}
