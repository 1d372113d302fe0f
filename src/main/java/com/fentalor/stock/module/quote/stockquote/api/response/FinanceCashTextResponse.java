/*
 * Carries one cash-flow report's figures in CashBean and their year-on-year changes in YearOnYear,
 * two separate objects each read through its own getter; a change is matched to its figure only by
 * the field name plus _yoy.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/** One report of a stock's cash statement and its year-on-year changes (in percent); missing figures are NaN. */
public class FinanceCashTextResponse {
    /**
     * Named data but read through getCashBean; there is no initializer, so it stays null until
     * filled, and the same holds for yoy.
     */
    private CashBean data;
    private YearOnYear yoy;

    public CashBean getCashBean() { return data; }

    public YearOnYear getYearOnYear() { return yoy; }

    public static class CashBean extends BaseFinance {
        /**
         * NaN rather than 0 keeps an unset figure apart from a real zero cash flow; test it with
         * Double.isNaN, because NaN compares unequal to everything, itself included.
         */
        private double cash_from_operations = Double.NaN;
        private double cash_from_investing = Double.NaN;
        private double cash_from_financing = Double.NaN;
        private double net_change_in_cash = Double.NaN;
        public double getCashFromOperations() { return cash_from_operations; }
        public double getCashFromInvesting() { return cash_from_investing; }
        public double getCashFromFinancing() { return cash_from_financing; }
        public double getNetChangeInCash() { return net_change_in_cash; }
    }

    public static class YearOnYear {
        /**
         * Each change pairs with the CashBean field of the same name without the _yoy suffix, in
         * the same order.
         */
        private double cash_from_operations_yoy = Double.NaN;
        private double cash_from_investing_yoy = Double.NaN;
        private double cash_from_financing_yoy = Double.NaN;
        private double net_change_in_cash_yoy = Double.NaN;
        public double getCashFromOperationsYoy() { return cash_from_operations_yoy; }
        public double getCashFromInvestingYoy() { return cash_from_investing_yoy; }
        public double getCashFromFinancingYoy() { return cash_from_financing_yoy; }
        public double getNetChangeInCashYoy() { return net_change_in_cash_yoy; }
    }
}
