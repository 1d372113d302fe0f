/*
 * A write-only body for the strategy edit call: values go in through the constructor and leave
 * only by serialization, since there are no getters.
 */
package com.yx.basic.model.http.api.stock.picker.request;

import androidx.annotation.Keep;
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean;
import java.util.List;

/**
 * Saves a strategy (type 0 new, 1 update or rename, 2 delete).
 */
@Keep
public class EditStockPickRequest {
    /**
     * type and strategyId are primitive ints, so the no-argument constructor leaves both at 0.
     */
    private int type;
    private String market;
    private int strategyId;
    private String strategyName;
    private List<GroupsBean> groups;

    public EditStockPickRequest() {
    }

    public EditStockPickRequest(int type, String market, int strategyId, String strategyName, List<GroupsBean> groups) {
        this.type = type;
        this.market = market;
        this.strategyId = strategyId;
        this.strategyName = strategyName;
        this.groups = groups;
    }
}
