package com.fentalor.stock.module.quote.stockquote.api.bean;

/** A finance figure: its number, the label it goes with (a period or the raw text) and its currency. */
public class FinanceValue {
    private final double value;
    private final String label;
    private String currency;

    public FinanceValue(double value, String label) {
        this.value = value;
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The unit text shown beside the figure: its currency, or "--" when none is known. */
    public String getText() {
        return currency == null || currency.isEmpty() ? "--" : currency;
    }
}
