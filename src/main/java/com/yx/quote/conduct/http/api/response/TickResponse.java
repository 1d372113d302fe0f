/*
 * Reply of a tick query: an integer price base read from price_base and the TickData list.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.TickData;

public class TickResponse {
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("list")
    private java.util.List<TickData> list;

    public int getPrice_base() {
        return price_base;
    }

    public java.util.List<TickData> getList() {
        return list;
    }
}
