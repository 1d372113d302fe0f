/*
 * Extends StockData so that one Gson pass fills both the inherited valuation and these warrant and
 * CBBC indicators from the same JSON object. Each indicator is a boxed Double kept exactly as sent
 * and left null when its key is absent; nothing here derives one indicator from another.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

/** Warrant and CBBC indicators, besides the valuation of StockData. */
public class WarrantData extends StockData {
    /**
     * Gson maps inherited fields too, so a field here must not reuse a JSON name already declared
     * in StockData, such as pe or pb; Gson rejects a class whose hierarchy declares the same name
     * twice.
     */
    @SerializedName("premium")
    private Double premium;
    @SerializedName("moneyness")
    private Double moneyness;
    @SerializedName("implied_volatility")
    private Double implied_volatility;
    @SerializedName("gearing")
    private Double gearing;
    @SerializedName("effgearing")
    private Double effgearing;
    @SerializedName("delta")
    private Double delta;
    @SerializedName("convert_price")
    private Double convert_price;
    @SerializedName("breakeven_point")
    private Double breakeven_point;
    @SerializedName("diff_ratio")
    private Double diff_ratio;
    @SerializedName("from_upper_rate")
    private Double from_upper_rate;
    @SerializedName("from_lower_rate")
    private Double from_lower_rate;

    public Double getPremium() {
        return premium;
    }

    public Double getMoneyness() {
        return moneyness;
    }

    public Double getImplied_volatility() {
        return implied_volatility;
    }

    public Double getGearing() {
        return gearing;
    }

    public Double getEffgearing() {
        return effgearing;
    }

    public Double getDelta() {
        return delta;
    }

    public Double getConvert_price() {
        return convert_price;
    }

    public Double getBreakeven_point() {
        return breakeven_point;
    }

    public Double getDiff_ratio() {
        return diff_ratio;
    }

    public Double getFrom_upper_rate() {
        return from_upper_rate;
    }

    public Double getFrom_lower_rate() {
        return from_lower_rate;
    }
}
