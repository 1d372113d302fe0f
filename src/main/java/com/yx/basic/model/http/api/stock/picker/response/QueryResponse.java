package com.yx.basic.model.http.api.stock.picker.response;

import androidx.annotation.Keep;
import java.util.List;
import java.util.Map;

/**
 * Stocks found by a stock-picker query: the total count and one page.
 */
@Keep
public class QueryResponse {
    private int count;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A stock found; values holds its figures by the query item keys (price, pctchng, ...); mChecked is the row's selection in the result page.
     */
    @Keep
    public static class ListBean {
        private String market;
        private String code;
        private String name;
        private int priceBase;
        private Map<String,Double> values;
        public boolean mChecked;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getPriceBase() {
            return priceBase;
        }

        public Map<String,Double> getValues() {
            return values;
        }
    }
}
