/*
 * Holds the Gson-filled price of a derivative's underlying security, with its change and rate of
 * change, all kept as sent.
 */
package com.yx.quote.domainmodel.model.quote.data.secu.bean;

import com.google.gson.annotations.SerializedName;

/** The underlying (related) security's price of a derivative. */
public class RelativeStockData {
    @SerializedName("stock")
    private com.yx.quote.domainmodel.model.Stock stock;
    /**
     * Primitive int, so a missing price_base reads as 0, while the boxed fields below read as
     * null.
     */
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("now")
    private Double now;
    @SerializedName("roc")
    private Double roc;
    @SerializedName("change")
    private Double change;

    public com.yx.quote.domainmodel.model.Stock getStock() {
        return stock;
    }

    public int getPrice_base() {
        return price_base;
    }

    public Double getNow() {
        return now;
    }

    public Double getRoc() {
        return roc;
    }

    public Double getChange() {
        return change;
    }
}
