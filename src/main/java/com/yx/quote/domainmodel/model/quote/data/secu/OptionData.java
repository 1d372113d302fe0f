/*
 * Holds an option's implied volatility, greeks, timeValue, inValue, openInt, riskFreeInterestRate
 * and a nested relative_stock_data block, as Gson fills them from JSON. Every field is boxed, so
 * any value the reply omits reads as null, and no figure here is derived from another.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

/** Option greeks and values. */
public class OptionData {
    @SerializedName("implied_volatility")
    private Double implied_volatility;
    @SerializedName("delta")
    private Double delta;
    @SerializedName("gamma")
    private Double gamma;
    @SerializedName("theta")
    private Double theta;
    @SerializedName("vega")
    private Double vega;
    @SerializedName("rho")
    private Double rho;
    @SerializedName("timeValue")
    private Double timeValue;
    @SerializedName("inValue")
    private Double inValue;
    @SerializedName("openInt")
    private Long openInt;
    @SerializedName("riskFreeInterestRate")
    private Double riskFreeInterestRate;
    /**
     * Null when the reply has no relative_stock_data object; its contents are parsed by the nested
     * class.
     */
    @SerializedName("relative_stock_data")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData relative_stock_data;

    public Double getImplied_volatility() {
        return implied_volatility;
    }

    public Double getDelta() {
        return delta;
    }

    public Double getGamma() {
        return gamma;
    }

    public Double getTheta() {
        return theta;
    }

    public Double getVega() {
        return vega;
    }

    public Double getRho() {
        return rho;
    }

    public Double getTimeValue() {
        return timeValue;
    }

    public Double getInValue() {
        return inValue;
    }

    public Long getOpenInt() {
        return openInt;
    }

    public Double getRiskFreeInterestRate() {
        return riskFreeInterestRate;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData getRelative_stock_data() {
        return relative_stock_data;
    }
}
