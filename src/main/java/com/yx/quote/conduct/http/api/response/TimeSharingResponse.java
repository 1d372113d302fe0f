/*
 * Reply of a single intraday query: an integer price base read from price_base and the
 * TimeSharingData points.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

public class TimeSharingResponse {
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("list")
    private java.util.List<TimeSharingData> list;

    public int getPrice_base() {
        return price_base;
    }

    public java.util.List<TimeSharingData> getList() {
        return list;
    }
}
