/*
 * Holds the dividend list parsed from the A-share dividend endpoint. Each DividendBean is one row
 * of year, plan, ex-dividend date and pay date, all kept as the strings the server sends, with no
 * parsing here.
 */
package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * An A-share company's dividends, newest first.
 */
@Keep
public class AshareDividendResponse {
    /**
     * It has no initializer and no setter, so it stays null unless the deserializer fills it.
     */
    private List<DividendBean> list;

    public List<DividendBean> getList() {
        return list;
    }

    @Keep
    public static class DividendBean {
        private String dividendYear;
        private String dividendPlan;
        private String exDividendDate;
        private String payDate;

        public String getDividendYear() {
            return dividendYear;
        }

        public String getDividendPlan() {
            return dividendPlan;
        }

        public String getExDividendDate() {
            return exDividendDate;
        }

        public String getPayDate() {
            return payDate;
        }
    }
}
