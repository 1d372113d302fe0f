package com.yx.basic.model.http.api.stock.remind.request;

import androidx.annotation.Keep;

/**
 * A change to an existing stock alert.
 */
@Keep
public class ModifyStockRemindRequestBody extends AddStockRemindRequestBody {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
