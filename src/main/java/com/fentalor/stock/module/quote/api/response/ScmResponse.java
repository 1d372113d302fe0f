package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Stock Connect quotas: per channel (code), the balance used (posAmt) against the daily quota
 * (thresholdAmount) and the net turnover, as integers scaled by 10^priceBase.
 */
@Keep
public class ScmResponse {
    public List<ListBean> list;

    @Keep
    public static class ListBean {
        public String code;
        public long posAmt;
        public long thresholdAmount;
        public long netTurnover;
        public int priceBase;
    }
}
