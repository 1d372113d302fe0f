package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.conduct.http.api.StockID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Body of the batch intraday query: the securities, how many days and the permission level. */
@Keep
public class MultipleTimeSharingRequest {
    @SerializedName("secuIds")
    private List<StockID> ids = new ArrayList<>();
    @SerializedName("days")
    private String days;
    @SerializedName("level")
    private int level;

    public MultipleTimeSharingRequest(Collection<StockID> ids, String days, int level) {
        if (ids != null) this.ids.addAll(ids);
        this.days = days;
        this.level = level;
    }
}
