/*
 * Reply of the batch intraday query; Gson builds this map from the dataInfos JSON object, one list
 * for each key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

/** Intraday lines keyed by security id. */
public class MultipleTimeSharingResponse {
    /**
     * Null, not an empty map, when dataInfos is absent.
     */
    @SerializedName("dataInfos")
    private java.util.Map<String, java.util.List<TimeSharingData>> dataInfos;

    public java.util.Map<String, java.util.List<TimeSharingData>> getDataInfos() {
        return dataInfos;
    }
}
