/*
 * Reply of the exchange deal statistics query; Gson fills data from the data key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData;

public class DealStaticsExchangeResponse {
    @SerializedName("data")
    private DealStaticsExchangeData data;

    public DealStaticsExchangeData getData() {
        return data;
    }
}
