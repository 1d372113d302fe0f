package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * The fiscal quarter of a stock's latest financial report ("1" to "4").
 */
public class FinanceLatestQuarterResponse {
    private String fiscal_quarter;

    public String getFiscal_quarter() { return fiscal_quarter; }
}
