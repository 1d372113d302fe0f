/*
 * Holds a list of IndicatorBean rows, each one year with annual return, valuation and per-share
 * values and a yoy change beside each. Unlike the text responses, no field has a NaN default, so
 * an unset double reads 0 and an unset String reads null.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/** Key finance indicators of a stock, one bean a year (newest first). */
public class FinanceIndicatorChartResponse {
    /**
     * No initializer, so this stays null until filled.
     */
    private List<IndicatorBean> list;

    /**
     * The list is returned without a type argument, so its elements come out as Object and need a
     * cast to IndicatorBean.
     */
    public List getIndicatorBeans() {
        return list;
    }

    public static class IndicatorBean {
        private int year;
        private int curr_type;
        private double roe_annual, roe_annual_yoy, roa_annual, roa_annual_yoy;
        private double pe_annual, pe_annual_yoy, pb_annual, pb_annual_yoy;
        /**
         * These four per-share values are Strings while their yoy changes are doubles, so no
         * number formatting of them happens in this class.
         */
        private String eps_annual, bps_annual, ocfps_annual, grps_annual;
        private double eps_annual_yoy, bps_annual_yoy, ocfps_annual_yoy, grps_annual_yoy;

        public int getYear() { return year; }
        public int getCurrType() { return curr_type; }
        public double getRoeAnnual() { return roe_annual; }
        public double getRoeAnnualYoy() { return roe_annual_yoy; }
        public double getRoaAnnual() { return roa_annual; }
        public double getRoaAnnualYoy() { return roa_annual_yoy; }
        public double getPeAnnual() { return pe_annual; }
        public double getPeAnnualYoy() { return pe_annual_yoy; }
        public double getPbAnnual() { return pb_annual; }
        public double getPbAnnualYoy() { return pb_annual_yoy; }
        public String getEpsAnnual() { return eps_annual; }
        public double getEpsAnnualYoy() { return eps_annual_yoy; }
        public String getBpsAnnual() { return bps_annual; }
        public double getBpsAnnualYoy() { return bps_annual_yoy; }
        public String getOcfpsAnnual() { return ocfps_annual; }
        public double getOcfpsAnnualYoy() { return ocfps_annual_yoy; }
        public String getGrpsAnnual() { return grps_annual; }
        public double getGrpsAnnualYoy() { return grps_annual_yoy; }
    }
}
