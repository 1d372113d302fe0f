/*
 * Reply of a stock query: Stock items under the list key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.Stock;

public class StockResponse {
    @SerializedName("list")
    private java.util.List<Stock> list;

    public java.util.List<Stock> getList() {
        return list;
    }
}
