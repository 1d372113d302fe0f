package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The user's saved stock-picker strategies.
 */
@Keep
public class UserStockPickResponse {
    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    /**
     * A saved strategy: its id, name, market and condition groups.
     */
    @Keep
    public static class ListBeanX {
        public int Id;
        public String name;
        public String market;
        public List<GroupsBean> group;
    }
}
