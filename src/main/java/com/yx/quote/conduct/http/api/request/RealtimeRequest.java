package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.conduct.http.api.StockID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Body of the quote and info queries: the securities, the data type and the permission level. */
@Keep
public class RealtimeRequest {
    @SerializedName("secuIds")
    private List<StockID> ids = new ArrayList<>();
    @SerializedName("type")
    private String type;
    @SerializedName("level")
    private int level;

    public RealtimeRequest(Collection<StockID> ids, String type, int level) {
        if (ids != null) this.ids.addAll(ids);
        this.type = type;
        this.level = level;
    }

    public RealtimeRequest(String market, String code) {
        ids.add(new StockID(market, code));
    }
}
