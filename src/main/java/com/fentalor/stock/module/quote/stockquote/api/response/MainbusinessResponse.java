package com.fentalor.stock.module.quote.stockquote.api.response;

import com.yx.basic.model.http.api.ashare.response.BaseMainBusiness;

import java.util.List;

/** A stock's main business, one list per classification (Business, Product, Industry, Region). */
public class MainbusinessResponse {
    public List<ListBean> list;

    public static class ListBean {
        public String classification;
        /** One entry a report period, paired by index with lst_report. */
        public List<LstMainbusinessBean> lst_mainbusiness;
        public List<String> lst_report;
        /** The period shown; UI state, not sent by the server. */
        public transient int checkedIndex;

        public static class LstMainbusinessBean {
            public List<PartBean> list;

            public static class PartBean extends BaseMainBusiness {
                public String mainbusiness;
                public double income;
                public double rate;
                public String curr_name;

                @Override
                public String getMajorBusiness() {
                    return mainbusiness;
                }

                @Override
                public double getBusinessIncome() {
                    return income;
                }

                @Override
                public float getProportion() {
                    return (float) rate;
                }
            }
        }
    }
}
