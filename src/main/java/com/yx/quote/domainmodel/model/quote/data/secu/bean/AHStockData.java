/*
 * Holds the Gson-filled quote of the other line of an A+H pair and its premium, all kept as sent;
 * the boxed fields are null when their keys are absent.
 */
package com.yx.quote.domainmodel.model.quote.data.secu.bean;

import com.google.gson.annotations.SerializedName;

/** The other line (A or H) of an A+H listed stock and its premium. */
public class AHStockData {
    @SerializedName("stock")
    private com.yx.quote.domainmodel.model.Stock stock;
    /**
     * Primitive int, so an absent key yields 0, not null.
     */
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("now")
    private Double now;
    @SerializedName("change")
    private Double change;
    @SerializedName("roc")
    private Double roc;
    /**
     * Kept as sent; this class does not compute it from the two prices.
     */
    @SerializedName("premium")
    private Double premium;

    public com.yx.quote.domainmodel.model.Stock getStock() {
        return stock;
    }

    public int getPrice_base() {
        return price_base;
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

    public Double getPremium() {
        return premium;
    }
}
