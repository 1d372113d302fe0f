package com.fentalor.stock.module.quote.monitor.api.bean;

/** The figures of a signal (its describe JSON), already formatted for display. */
public class SignalData {
    private String amplitude;
    private String price;
    private String tradePrice;
    private String lots;
    private String multiple;

    public String getAmplitude() {
        return amplitude;
    }

    public String getPrice() {
        return price;
    }

    public String getTradePrice() {
        return tradePrice;
    }

    public String getLots() {
        return lots;
    }

    public String getMultiple() {
        return multiple;
    }
}
