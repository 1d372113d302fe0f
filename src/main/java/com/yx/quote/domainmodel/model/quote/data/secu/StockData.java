/*
 * Holds one stock's valuation as Gson fills it, plus four optional nested blocks: closing-auction
 * figures, the underlying's price, and the linked A/H and ADR lines. Every field is a boxed number
 * or an object, so any key absent from the JSON leaves it null, and callers must check before
 * unboxing. WarrantData extends this class, so one JSON object can carry both this valuation and
 * warrant indicators.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

/** Valuation of a stock. */
public class StockData {
    @SerializedName("pe")
    private Double pe;
    @SerializedName("pe_ttm")
    private Double pe_ttm;
    @SerializedName("pb")
    private Double pb;
    @SerializedName("dividend_yield_ratio")
    private Double dividend_yield_ratio;
    @SerializedName("market_value")
    private Double market_value;
    @SerializedName("float_value")
    private Double float_value;
    /**
     * Each nested block below is parsed into its own bean and is null when its key is absent from
     * the response.
     */
    @SerializedName("cas")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.CASData cas;
    @SerializedName("relative_stock_data")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData relative_stock_data;
    @SerializedName("ah_stock_data")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData ah_stock_data;
    @SerializedName("adrh_stock_data")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData adrh_stock_data;

    public Double getPe() {
        return pe;
    }

    public Double getPe_ttm() {
        return pe_ttm;
    }

    public Double getPb() {
        return pb;
    }

    public Double getDividend_yield_ratio() {
        return dividend_yield_ratio;
    }

    public Double getMarket_value() {
        return market_value;
    }

    public Double getFloat_value() {
        return float_value;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.CASData getCas() {
        return cas;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData getRelative_stock_data() {
        return relative_stock_data;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData getAh_stock_data() {
        return ah_stock_data;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData getAdrh_stock_data() {
        return adrh_stock_data;
    }
}
