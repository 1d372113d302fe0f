package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Stocks whose Stock Connect holdings near the foreign ownership limit: holding volume and ratio
 * (in %) are integers scaled by 10^priceBase.
 */
@Keep
public class UpperLimitWarnResponse {
    private int priceBase;
    private List<RecordsBean> records;

    @Keep
    public static class RecordsBean {
        private String market;
        private String code;
        private String name;
        private String tradeDay;
        private long holdVolume;
        private long ratio;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTradeDay() {
            return tradeDay;
        }

        public long getHoldVolume() {
            return holdVolume;
        }

        public long getRatio() {
            return ratio;
        }
    }

    /** The "no more" row closing the list. */
    public static class NoMoreItem {
    }

    public int getPriceBase() {
        return priceBase;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }
}
