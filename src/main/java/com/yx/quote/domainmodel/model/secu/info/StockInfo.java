/*
 * Holds the Gson-filled share capital and dividend of a stock and references to its linked lines,
 * with currency and trading unit from SecuInfo; the boxed fields stay null when their keys are
 * absent.
 */
package com.yx.quote.domainmodel.model.secu.info;

import com.google.gson.annotations.SerializedName;

/** Share capital and dividend of a stock, and its linked A/H and ADR lines. */
public class StockInfo extends SecuInfo {
    @SerializedName("dividend")
    private Double dividend;
    @SerializedName("float_share")
    private Long float_share;
    @SerializedName("issued_share")
    private Long issued_share;
    /**
     * Null when the response has no ah_stock key, and the same holds for adrh_stock below.
     */
    @SerializedName("ah_stock")
    private com.yx.quote.domainmodel.model.Stock ah_stock;
    @SerializedName("adrh_stock")
    private com.yx.quote.domainmodel.model.Stock adrh_stock;

    public Double getDividend() {
        return dividend;
    }

    public Long getFloat_share() {
        return float_share;
    }

    public Long getIssued_share() {
        return issued_share;
    }

    public com.yx.quote.domainmodel.model.Stock getAh_stock() {
        return ah_stock;
    }

    public com.yx.quote.domainmodel.model.Stock getAdrh_stock() {
        return adrh_stock;
    }
}
