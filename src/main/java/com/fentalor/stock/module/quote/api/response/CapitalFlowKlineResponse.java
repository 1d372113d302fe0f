package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Capital flow series per code, oldest first; values are integers scaled by 10^priceBase.
 * nextReqDay is the offset that asks for the page before.
 */
@Keep
public class CapitalFlowKlineResponse {
    private int priceBase;
    private List<CodeKline> codeKlineList;

    @Keep
    public static class CodeKline {
        private String code;
        private long nextReqDay;
        private List<Kline> klineList;

        public String getCode() {
            return code;
        }

        public long getNextReqDay() {
            return nextReqDay;
        }

        public List<Kline> getKlineList() {
            return klineList;
        }
    }

    @Keep
    public static class Kline {
        private long day;
        private long value;

        /** yyyyMMdd. */
        public long getDay() {
            return day;
        }

        public long getValue() {
            return value;
        }
    }

    public int getPriceBase() {
        return priceBase;
    }

    public List<CodeKline> getCodeKlineList() {
        return codeKlineList;
    }
}
