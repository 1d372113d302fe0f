package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/** The trade days (yyyyMMdd) that have statistics. */
public class StaticDaysResponse {
    @SerializedName("list")
    private java.util.List<Long> list;

    public java.util.List<Long> getList() {
        return list;
    }
}
