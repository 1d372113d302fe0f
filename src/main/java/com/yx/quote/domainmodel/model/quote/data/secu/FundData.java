/*
 * Holds a fund's premium as Gson reads it; null when the JSON omits premium.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

public class FundData {
    @SerializedName("premium")
    private Double premium;

    public Double getPremium() {
        return premium;
    }
}
