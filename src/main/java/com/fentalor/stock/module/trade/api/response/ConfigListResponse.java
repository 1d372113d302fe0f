/*
 * Holds the settings list the server returns, each entry a SystemConfigResponse; the list is null
 * until set.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** The server settings asked for. */
@Keep
public class ConfigListResponse {
    private List<SystemConfigResponse> list;

    public List<SystemConfigResponse> getList() {
        return list;
    }

    public void setList(List<SystemConfigResponse> list) {
        this.list = list;
    }
}
