package com.fentalor.stock.module.quote.stockquote.api.response;

/** What every finance statement report carries: its end date ("yyyy-MM-dd HH:mm:ss") and currency. */
public class BaseFinance {
    private String end_date;
    private String currency_name;
    private int currency_type;

    public String getEndDate() { return end_date; }

    public String getCurrencyName() { return currency_name; }

    public int getCurrencyType() { return currency_type; }
}
