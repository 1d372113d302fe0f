package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * A row of the warrant list. Prices are in the quote's price unit; ratios in percent.
 */
public class WarrantStock {
    public String code;
    public String name;
    public double price;
    public double roc;
    public double amount;
    public long volume;
    public double premium;
    public double leverage_ratio;
    public double outstanding_ratio;
    public String maturity_date;
    public double net_inflow;
}
