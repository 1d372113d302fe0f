/*
 * Reply of the net capital query: CapNetData items under list, null when the key is absent.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.CapNetData;

public class CapNetResponse {
    @SerializedName("list")
    private java.util.List<CapNetData> list;

    public java.util.List<CapNetData> getList() {
        return list;
    }
}
