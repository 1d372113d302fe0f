package com.yx.quote.domainmodel.model.quote.data.secu;

import com.google.gson.annotations.SerializedName;

/** Breadth of an index: how many members rose, fell or were flat, and the leading member. */
public class IndexData {
    @SerializedName("rise_num")
    private Integer rise_num;
    @SerializedName("fall_num")
    private Integer fall_num;
    @SerializedName("draw_num")
    private Integer draw_num;
    @SerializedName("lead_stock")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData lead_stock;

    public Integer getRise_num() {
        return rise_num;
    }

    public Integer getFall_num() {
        return fall_num;
    }

    public Integer getDraw_num() {
        return draw_num;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData getLead_stock() {
        return lead_stock;
    }
}
