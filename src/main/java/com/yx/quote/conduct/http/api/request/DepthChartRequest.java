/*
 * Body of the depth chart query; market, code and level are set once in the constructor, and code
 * travels under the JSON key symbol.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DepthChartRequest {
    @SerializedName("market")
    private String market;
    @SerializedName("symbol")
    private String code;
    @SerializedName("level")
    private int level;

    public DepthChartRequest(String market, String code, int level) {
        this.market = market;
        this.code = code;
        this.level = level;
    }
}
