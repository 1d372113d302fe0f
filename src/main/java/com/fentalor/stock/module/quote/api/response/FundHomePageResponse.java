package com.fentalor.stock.module.quote.api.response;

import android.graphics.Color;
import androidx.annotation.Keep;
import java.util.List;
import java.util.Locale;

/**
 * The fund home page's featured funds (normalFund): a section title and the funds, each with its
 * annualised return (apy, a fraction) and type.
 */
@Keep
public class FundHomePageResponse {
    public NormalFundBean normalFund;

    @Keep
    public static class NormalFundBean {
        public String masterTitle;
        public List<DataBean> data;

        @Keep
        public static class DataBean {
            public String fundId;
            public String title;
            public String apy;
            public String apyTypeName;
            public String fundTypeName;
            public String riskLevelName;
            /** Set by the list: the fund's position in its section. */
            public transient int position;

            /** The annualised return in %, signed; "--" when unknown. */
            public String getProfit() {
                try {
                    return String.format(Locale.ENGLISH, "%+.2f%%", Double.parseDouble(apy) * 100);
                } catch (NumberFormatException | NullPointerException e) {
                    return "--";
                }
            }

            public int getProfitColor() {
                double v;
                try {
                    v = Double.parseDouble(apy);
                } catch (NumberFormatException | NullPointerException e) {
                    v = 0;
                }
                return v > 0 ? Color.parseColor("#E84545") : v < 0 ? Color.parseColor("#2AA876") : Color.parseColor("#999999");
            }

            /** Fund type and risk level, e.g. "Bond | Low risk". */
            public String getTypeDesc() {
                if (riskLevelName == null || riskLevelName.isEmpty()) {
                    return fundTypeName == null ? "" : fundTypeName;
                }
                return (fundTypeName == null ? "" : fundTypeName + " | ") + riskLevelName;
            }
        }
    }
}
