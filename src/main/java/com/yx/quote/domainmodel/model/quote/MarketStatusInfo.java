/*
 * Gson fills the four fields from the JSON keys named in the annotations, and the getters return
 * them unchanged. getStatus_desc is the one exception: it picks a single description by index.
 */
package com.yx.quote.domainmodel.model.quote;

import com.google.gson.annotations.SerializedName;

/** A market's trading status at a time, and its text in each app language (by language type). */
public class MarketStatusInfo {
    @SerializedName("market")
    private String market;
    /**
     * Boxed, so it stays null when the JSON lacks the key rather than reading as 0.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("time")
    private Long time;
    @SerializedName("status_descs")
    private String[] status_descs;

    public String getMarket() {
        return market;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public String[] getStatus_descs() {
        return status_descs;
    }

    /**
     * Returns null for a null or empty array. An out-of-range langType falls back to index 0, so
     * with three descriptions both -1 and 3 give the first one.
     */
    public String getStatus_desc(int langType) {
        if (status_descs == null || status_descs.length == 0) return null;
        return status_descs[langType >= 0 && langType < status_descs.length ? langType : 0];
    }
}
