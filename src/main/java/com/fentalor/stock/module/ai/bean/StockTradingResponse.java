package com.fentalor.stock.module.ai.bean;

/** The AI trading notes of a stock, for the day and for the week. */
public class StockTradingResponse {

    private NewsItem tradingDaily;
    private NewsItem tradingWeekly;

    public NewsItem getTradingDaily() {
        return tradingDaily;
    }

    public NewsItem getTradingWeekly() {
        return tradingWeekly;
    }
}
