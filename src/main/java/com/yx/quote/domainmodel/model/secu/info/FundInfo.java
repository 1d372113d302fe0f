/*
 * Holds the Gson-filled facts of a fund; through SecuInfo it also carries currency and trading
 * unit. All fields are boxed, so any key absent from the JSON stays null.
 */
package com.yx.quote.domainmodel.model.secu.info;

import com.google.gson.annotations.SerializedName;

/** Facts of a fund: asset type, net asset value, size, shares and dividend. */
public class FundInfo extends SecuInfo {
    @SerializedName("assetType")
    private String assetType;
    @SerializedName("nav_ps")
    private Double nav_ps;
    @SerializedName("totalAsset")
    private Double totalAsset;
    /**
     * Share counts are Long, so counts beyond the int range still fit.
     */
    @SerializedName("issued_share")
    private Long issued_share;
    @SerializedName("float_share")
    private Long float_share;
    @SerializedName("dividend")
    private Double dividend;

    public String getAssetType() {
        return assetType;
    }

    public Double getNav_ps() {
        return nav_ps;
    }

    public Double getTotalAsset() {
        return totalAsset;
    }

    public Long getIssued_share() {
        return issued_share;
    }

    public Long getFloat_share() {
        return float_share;
    }

    public Double getDividend() {
        return dividend;
    }
}
