/*
 * Reply of the option chain query: OptionChainData items under the list key.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

public class OptionChainResponse {
    @SerializedName("list")
    private java.util.List<OptionChainData> list;

    public java.util.List<OptionChainData> getList() {
        return list;
    }
}
