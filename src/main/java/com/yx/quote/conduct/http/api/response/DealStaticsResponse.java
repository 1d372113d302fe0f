/*
 * Reply of the deal statistics query; Gson fills data from the data key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData;

public class DealStaticsResponse {
    @SerializedName("data")
    private DealStaticsData data;

    public DealStaticsData getData() {
        return data;
    }
}
