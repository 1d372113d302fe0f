/*
 * Holds the Gson-filled closing-auction figures for a security; every field is boxed, so any value
 * missing from the response is null rather than zero.
 */
package com.yx.quote.domainmodel.model.quote.data.secu.bean;

import com.google.gson.annotations.SerializedName;

/** Closing-auction session data: reference price, price band, indicative price and imbalance. */
public class CASData {
    @SerializedName("ref_price")
    private Double ref_price;
    @SerializedName("upper_price")
    private Double upper_price;
    @SerializedName("lower_price")
    private Double lower_price;
    /**
     * These two keys are camelCase in the JSON, unlike the rest; the annotation string, not the
     * field name, decides which key Gson reads.
     */
    @SerializedName("iePrice")
    private Double iePrice;
    @SerializedName("ieVol")
    private Long ieVol;
    /**
     * Integer code kept as sent; its values are not interpreted here.
     */
    @SerializedName("imb_direction")
    private Integer imb_direction;
    @SerializedName("imb_volume")
    private Long imb_volume;

    public Double getRef_price() {
        return ref_price;
    }

    public Double getUpper_price() {
        return upper_price;
    }

    public Double getLower_price() {
        return lower_price;
    }

    public Double getIePrice() {
        return iePrice;
    }

    public Long getIeVol() {
        return ieVol;
    }

    public Integer getImb_direction() {
        return imb_direction;
    }

    public Long getImb_volume() {
        return imb_volume;
    }
}
