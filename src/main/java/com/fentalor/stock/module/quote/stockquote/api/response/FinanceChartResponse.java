package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * The history of one finance statement for the chart, newest report first: two amounts and a ratio
 * in percent each report (income: revenue, net income, net margin; balance: assets, liabilities,
 * liabilities ratio; cash flow: operating, investing, financing cash).
 */
public class FinanceChartResponse {
    private String currency_name;
    private List<Item> list;

    public String getCurrencyName() { return currency_name; }

    public List<Item> getList() { return list; }

    public static class Item {
        private String end_date;
        private double first;
        private double second;
        private double third;

        public String getEndDate() { return end_date; }
        public double getFirst() { return first; }
        public double getSecond() { return second; }
        public double getThird() { return third; }
    }
}
