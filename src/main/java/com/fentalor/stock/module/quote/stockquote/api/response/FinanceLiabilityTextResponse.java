/*
 * Carries one balance-sheet report in LiabilityBean, seven figures on top of BaseFinance, and
 * their year-on-year changes in YearOnYear, one per figure under the same name plus _yoy. Both are
 * plain holders read through getters; each double starts as NaN and each nested reference starts
 * null.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/** One report of a stock's liability statement and its year-on-year changes (in percent); missing figures are NaN. */
public class FinanceLiabilityTextResponse {
    /**
     * Named data, read through getLiabilityBean; null until filled, as is yoy.
     */
    private LiabilityBean data;
    private YearOnYear yoy;

    public LiabilityBean getLiabilityBean() { return data; }

    public YearOnYear getYearOnYear() { return yoy; }

    public static class LiabilityBean extends BaseFinance {
        /**
         * NaN defaults let a caller tell an absent figure from zero; NaN is unequal to everything,
         * itself included, so use Double.isNaN.
         */
        private double total_current_assets = Double.NaN;
        private double total_current_liabilities = Double.NaN;
        /**
         * Both ratios are stored as delivered; nothing in this class derives them from the asset
         * and liability fields.
         */
        private double current_ratio = Double.NaN;
        private double total_assets = Double.NaN;
        private double total_liabilities = Double.NaN;
        private double total_liabilities_ratio = Double.NaN;
        private double total_equity = Double.NaN;
        public double getTotalCurrentAssets() { return total_current_assets; }
        public double getTotalCurrentLiabilities() { return total_current_liabilities; }
        public double getCurrentRatio() { return current_ratio; }
        public double getTotalAssets() { return total_assets; }
        public double getTotalLiabilities() { return total_liabilities; }
        public double getTotalLiabilitiesRatio() { return total_liabilities_ratio; }
        public double getTotalEquity() { return total_equity; }
    }

    public static class YearOnYear {
        /**
         * One change for each LiabilityBean figure, declared in the same order.
         */
        private double total_current_assets_yoy = Double.NaN;
        private double total_current_liabilities_yoy = Double.NaN;
        private double current_ratio_yoy = Double.NaN;
        private double total_assets_yoy = Double.NaN;
        private double total_liabilities_yoy = Double.NaN;
        private double total_liabilities_ratio_yoy = Double.NaN;
        private double total_equity_yoy = Double.NaN;
        public double getTotalCurrentAssetsYoy() { return total_current_assets_yoy; }
        public double getTotalCurrentLiabilitiesYoy() { return total_current_liabilities_yoy; }
        public double getCurrentRatioYoy() { return current_ratio_yoy; }
        public double getTotalAssetsYoy() { return total_assets_yoy; }
        public double getTotalLiabilitiesYoy() { return total_liabilities_yoy; }
        public double getTotalLiabilitiesRatioYoy() { return total_liabilities_ratio_yoy; }
        public double getTotalEquityYoy() { return total_equity_yoy; }
    }
}
