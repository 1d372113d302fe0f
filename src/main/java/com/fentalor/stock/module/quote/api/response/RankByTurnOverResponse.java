package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A page of the Stock Connect turnover ranking: buy (bid), sell (ask), total and net amounts,
 * integers scaled by 10^priceBase.
 */
@Keep
public class RankByTurnOverResponse {
    private int priceBase;
    private List<RecordsBean> records;

    @Keep
    public static class RecordsBean {
        private String market;
        private String code;
        private String name;
        private long bid;
        private long ask;
        private long total;
        private long netFlow;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public long getBid() {
            return bid;
        }

        public long getAsk() {
            return ask;
        }

        public long getTotal() {
            return total;
        }

        public long getNetFlow() {
            return netFlow;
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
