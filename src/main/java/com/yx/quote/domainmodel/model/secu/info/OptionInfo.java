/*
 * Holds the Gson-filled terms of an option contract and the stock it is written on; currency and
 * trading unit come from SecuInfo. Values are kept as sent, with no checks and no derived figures.
 */
package com.yx.quote.domainmodel.model.secu.info;

import com.google.gson.annotations.SerializedName;

/** Terms of an option contract; call_put_flag 1 is a call, 2 a put. */
public class OptionInfo extends SecuInfo {
    /**
     * Boxed, so a missing flag is null and is neither call nor put; null-check it or use equals
     * before comparing it to 1 or 2.
     */
    @SerializedName("call_put_flag")
    private Integer call_put_flag;
    @SerializedName("strikePrice")
    private Double strikePrice;
    /**
     * Raw Long as sent; no date parsing happens here.
     */
    @SerializedName("expDate")
    private Long expDate;
    @SerializedName("contractSize")
    private Integer contractSize;
    @SerializedName("multiplier")
    private Integer multiplier;
    @SerializedName("exerciseStyle")
    private Integer exerciseStyle;
    @SerializedName("relative_stock")
    private com.yx.quote.domainmodel.model.Stock relative_stock;

    public Integer getCall_put_flag() {
        return call_put_flag;
    }

    public Double getStrikePrice() {
        return strikePrice;
    }

    public Long getExpDate() {
        return expDate;
    }

    public Integer getContractSize() {
        return contractSize;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public Integer getExerciseStyle() {
        return exerciseStyle;
    }

    public com.yx.quote.domainmodel.model.Stock getRelative_stock() {
        return relative_stock;
    }
}
