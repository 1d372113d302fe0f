package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Outstanding CBBCs of an underlying by call level: per price band, the bull and bear shares
 * outstanding. index is set by the page: whether the underlying is an index.
 */
@Keep
public class PearBullOutstandingResponse {
    private List<ListBean> list;
    private long priceBase;
    private boolean index;

    @Keep
    public static class ListBean {
        private long priceLow;
        private long priceHigh;
        private long bullOutstanding;
        private long bearOutstanding;

        public long getPriceLow() {
            return priceLow;
        }

        public long getPriceHigh() {
            return priceHigh;
        }

        public long getBullOutstanding() {
            return bullOutstanding;
        }

        public long getBearOutstanding() {
            return bearOutstanding;
        }
    }

    public List<ListBean> getList() {
        return list;
    }

    public long getPriceBase() {
        return priceBase;
    }

    public boolean isIndex() {
        return index;
    }

    public boolean getIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }
}
