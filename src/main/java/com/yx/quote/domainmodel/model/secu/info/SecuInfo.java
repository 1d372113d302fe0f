package com.yx.quote.domainmodel.model.secu.info;

import com.google.gson.annotations.SerializedName;

/** Fields every kind of security info carries: trading currency and board lot. */
public abstract class SecuInfo implements java.io.Serializable {
    @SerializedName("currency")
    private int currency;
    @SerializedName("trading_unit")
    private Long trading_unit;

    public int getCurrency() {
        return currency;
    }

    public Long getTrading_unit() {
        return trading_unit;
    }
}
