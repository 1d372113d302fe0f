/*
 * Reply of a stock list query: a total count and the Stock items under list, both read-only after
 * parsing.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;

public class StocksResponse {
    @SerializedName("total")
    private int total;
    @SerializedName("list")
    private java.util.List<Stock> list;

    public int getTotal() {
        return total;
    }

    public java.util.List<Stock> getList() {
        return list;
    }
}
