package com.fentalor.stock.module.trade.hold.model;

/** A currency the assets can be shown in: its name and code (HKD, USD, CNY). */
public class MoneyTypeItem {
    private final String name;
    private final String currency;

    public MoneyTypeItem(String name, String currency) {
        this.name = name;
        this.currency = currency;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }
}
