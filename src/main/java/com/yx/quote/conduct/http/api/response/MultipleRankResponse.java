/*
 * Reply of the batch ranking query: RankInfo items under the list key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

public class MultipleRankResponse {
    @SerializedName("list")
    private java.util.List<RankInfo> list;

    public java.util.List<RankInfo> getList() {
        return list;
    }
}
