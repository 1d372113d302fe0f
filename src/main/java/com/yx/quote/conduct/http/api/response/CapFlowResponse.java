/*
 * Reply of the capital flow query; Gson fills data from the data key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.CapFlowData;

public class CapFlowResponse {
    @SerializedName("data")
    private CapFlowData data;

    public CapFlowData getData() {
        return data;
    }
}
