package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.stockquote.api.bean.HkStockNews;

import java.util.List;

/** One page of a stock's news list. */
public class HkStockNewsResponse {
    private List<HkStockNews> list;

    public List<HkStockNews> getList() {
        return list;
    }
}
