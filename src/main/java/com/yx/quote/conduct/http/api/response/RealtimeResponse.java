/*
 * Reply of the realtime quote query: QuoteInfo items under the list key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public class RealtimeResponse {
    @SerializedName("list")
    private java.util.List<QuoteInfo> list;

    public java.util.List<QuoteInfo> getList() {
        return list;
    }
}
