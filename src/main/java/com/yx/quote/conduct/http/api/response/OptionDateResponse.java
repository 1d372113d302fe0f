/*
 * Reply of an option maturity-date query: a list of OptionDateBean, each holding the maturity date
 * as a long, the period type and remainingTime, all with setters.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/** The maturity dates of an underlying's options; maturityPeriodType 1 weekly, 2 monthly, 0 both. */
public class OptionDateResponse {
    @SerializedName("list")
    private java.util.List<OptionDateBean> list;

    public java.util.List<OptionDateBean> getList() {
        return list;
    }

    /**
     * Static nested, so Gson can create it without an enclosing reply instance.
     */
    public static class OptionDateBean {
        @SerializedName("maturityDate")
        private long maturityDate;
        @SerializedName("maturityPeriodType")
        private int maturityPeriodType;
        /**
         * remainingTime is an int, and no unit is given for it here; a missing key leaves it 0.
         */
        @SerializedName("remainingTime")
        private int remainingTime;

        public long getMaturityDate() {
            return maturityDate;
        }

        public void setMaturityDate(long maturityDate) {
            this.maturityDate = maturityDate;
        }

        public int getMaturityPeriodType() {
            return maturityPeriodType;
        }

        public void setMaturityPeriodType(int maturityPeriodType) {
            this.maturityPeriodType = maturityPeriodType;
        }

        public int getRemainingTime() {
            return remainingTime;
        }

        public void setRemainingTime(int remainingTime) {
            this.remainingTime = remainingTime;
        }
    }
}
