package com.fentalor.stock.module.ai.bean;

import java.util.List;

/** Asks for the AI trading notes of the given stocks (ids such as "hk00700"). */
public class StockTradingRequest {

    private final List<String> stockCodes;

    public StockTradingRequest(List<String> stockCodes) {
        this.stockCodes = stockCodes;
    }
}
