package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The conditions a market's stock picker offers, in groups.
 */
@Keep
public class StockPickerParameterResponse {
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }
}
