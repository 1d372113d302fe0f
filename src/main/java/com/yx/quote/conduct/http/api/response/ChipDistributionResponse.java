/*
 * Reply of the chip distribution query: an integer price base read from price_base and the daily
 * distributions under list. Both fields are only read back, never set, after Gson fills them.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

import java.util.List;

public class ChipDistributionResponse {
    /**
     * A missing price_base key leaves this at 0.
     */
    @SerializedName("price_base")
    private int priceBase;
    /** The days' holding cost distributions, oldest first. */
    @SerializedName("list")
    private List<ChipDistributionData.ListData> list;

    public int getPriceBase() {
        return priceBase;
    }

    public List<ChipDistributionData.ListData> getList() {
        return list;
    }
}
