/*
 * Holds one sector's valuation as Gson fills it from JSON and hands it out through getters only.
 * Every field is a boxed Double, so a key missing from the response stays null instead of reading
 * as zero.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

/** Valuation of a sector. */
public class SectorData {
    @SerializedName("pe")
    private Double pe;
    @SerializedName("pb")
    private Double pb;
    @SerializedName("market_value")
    private Double market_value;
    @SerializedName("float_value")
    private Double float_value;

    public Double getPe() {
        return pe;
    }

    public Double getPb() {
        return pb;
    }

    public Double getMarket_value() {
        return market_value;
    }

    public Double getFloat_value() {
        return float_value;
    }
}
