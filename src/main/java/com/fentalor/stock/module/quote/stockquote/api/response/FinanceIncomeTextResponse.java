/*
 * Carries one income-statement report in IncomeBean, which adds ten figures to the BaseFinance
 * fields, and their year-on-year changes in YearOnYear, one per figure under the same name plus
 * _yoy. The two are separate objects read through their own getters, and either reference is null
 * when it was never filled.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/** One report of a stock's income statement and its year-on-year changes (in percent); missing figures are NaN. */
public class FinanceIncomeTextResponse {
    /**
     * Named data though read through getIncomeBean; with no initializer it stays null until
     * filled.
     */
    private IncomeBean data;
    private YearOnYear yoy;

    public IncomeBean getIncomeBean() { return data; }

    public YearOnYear getYearOnYear() { return yoy; }

    public static class IncomeBean extends BaseFinance {
        /**
         * Every figure defaults to NaN so an unset one differs from a real zero; check with
         * Double.isNaN, since NaN never equals itself and a plain comparison would always be
         * false.
         */
        private double total_revenues = Double.NaN;
        private double gross_profit = Double.NaN;
        private double gross_margin = Double.NaN;
        private double ebitda = Double.NaN;
        private double ebitda_margin = Double.NaN;
        private double net_income = Double.NaN;
        private double net_income_margin = Double.NaN;
        private double roa = Double.NaN;
        private double roe = Double.NaN;
        /**
         * Held as a double here, while FinanceIndicatorChartResponse keeps its annual per-share
         * values as Strings.
         */
        private double eps = Double.NaN;
        public double getTotalRevenues() { return total_revenues; }
        public double getGrossProfit() { return gross_profit; }
        public double getGrossMargin() { return gross_margin; }
        public double getEbitda() { return ebitda; }
        public double getEbitdaMargin() { return ebitda_margin; }
        public double getNetIncome() { return net_income; }
        public double getNetIncomeMargin() { return net_income_margin; }
        public double getRoa() { return roa; }
        public double getRoe() { return roe; }
        public double getEps() { return eps; }
    }

    public static class YearOnYear {
        /**
         * Ten changes, one for each IncomeBean figure, matched by name and declared in the same
         * order as their getters.
         */
        private double total_revenues_yoy = Double.NaN;
        private double gross_profit_yoy = Double.NaN;
        private double gross_margin_yoy = Double.NaN;
        private double ebitda_yoy = Double.NaN;
        private double ebitda_margin_yoy = Double.NaN;
        private double net_income_yoy = Double.NaN;
        private double net_income_margin_yoy = Double.NaN;
        private double roa_yoy = Double.NaN;
        private double roe_yoy = Double.NaN;
        private double eps_yoy = Double.NaN;
        public double getTotalRevenuesYoy() { return total_revenues_yoy; }
        public double getGrossProfitYoy() { return gross_profit_yoy; }
        public double getGrossMarginYoy() { return gross_margin_yoy; }
        public double getEbitdaYoy() { return ebitda_yoy; }
        public double getEbitdaMarginYoy() { return ebitda_margin_yoy; }
        public double getNetIncomeYoy() { return net_income_yoy; }
        public double getNetIncomeMarginYoy() { return net_income_margin_yoy; }
        public double getRoaYoy() { return roa_yoy; }
        public double getRoeYoy() { return roe_yoy; }
        public double getEpsYoy() { return eps_yoy; }
    }
}
