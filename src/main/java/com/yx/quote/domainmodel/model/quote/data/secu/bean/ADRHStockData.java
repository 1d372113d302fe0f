/*
 * Holds, as Gson fills it, the quote of the other line of an ADR pair together with its conversion
 * figures. Values are stored as received: nothing here converts a price by conv_ratio or computes
 * rela_netchng or rela_pctchng.
 */
package com.yx.quote.domainmodel.model.quote.data.secu.bean;

import com.google.gson.annotations.SerializedName;

/** The other line of an ADR: its stock and name, its price converted by the ratio, and the difference to this line. */
public class ADRHStockData {
    @SerializedName("stock")
    private com.yx.quote.domainmodel.model.Stock stock;
    @SerializedName("display_name")
    private String display_name;
    /**
     * Primitive int, unlike the boxed fields, so a missing price_base key reads as 0 rather than
     * null, and callers cannot tell an absent value from zero.
     */
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("now")
    private Double now;
    @SerializedName("change")
    private Double change;
    @SerializedName("roc")
    private Double roc;
    @SerializedName("conv_ratio")
    private Double conv_ratio;
    @SerializedName("conv_price")
    private Double conv_price;
    @SerializedName("rela_netchng")
    private Double rela_netchng;
    @SerializedName("rela_pctchng")
    private Double rela_pctchng;
    /**
     * Boxed Long, so an absent time stays null; this class does not fix its unit.
     */
    @SerializedName("time")
    private Long time;

    public com.yx.quote.domainmodel.model.Stock getStock() {
        return stock;
    }

    public String getDisplay_name() {
        return display_name;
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

    public Double getConv_ratio() {
        return conv_ratio;
    }

    public Double getConv_price() {
        return conv_price;
    }

    public Double getRela_netchng() {
        return rela_netchng;
    }

    public Double getRela_pctchng() {
        return rela_pctchng;
    }

    public Long getTime() {
        return time;
    }
}
