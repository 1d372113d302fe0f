package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A page of the Stock Connect capital flow ranking; volumes, amounts and ratios are integers scaled
 * by 10^priceBase.
 */
@Keep
public class RankByCapitolFlowsResponse {
    private int priceBase;
    private List<RecordsBean> records;

    @Keep
    public static class RecordsBean {
        private String market;
        private String code;
        private String name;
        private long volume;
        private long amount;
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

        public long getVolume() {
            return volume;
        }

        public long getAmount() {
            return amount;
        }

        public long getRatio() {
            return ratio;
        }
    }

    /** The "no more" row closing the list. */
    public static class FooterItem {
    }

    public int getPriceBase() {
        return priceBase;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }
}
