/*
 * Reply of a candlestick query: the security's market and code, its price base and the bars under
 * list.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

public class KLineResponse {
    @SerializedName("market")
    private String market;
    @SerializedName("code")
    private String code;
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("list")
    private java.util.List<KLineData> list;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public int getPrice_base() {
        return price_base;
    }

    public java.util.List<KLineData> getList() {
        return list;
    }

    /** The bars of the reply; an empty list when it has none. */
    public java.util.List<KLineData> toKLineDatas() {
        // Returns the parsed list itself, not a copy, so changes made to the result reach this
        // reply. A missing list gives a new empty ArrayList on each call, and changes to that list
        // are lost.
        return list == null ? new java.util.ArrayList<>() : list;
    }
}
