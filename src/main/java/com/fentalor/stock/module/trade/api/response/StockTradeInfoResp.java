package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** The trading terms of the stocks asked for. */
@Keep
public class StockTradeInfoResp {
    private List<StockTradeInfo> list;

    public List<StockTradeInfo> getList() {
        return list;
    }

    public void setList(List<StockTradeInfo> list) {
        this.list = list;
    }
}
