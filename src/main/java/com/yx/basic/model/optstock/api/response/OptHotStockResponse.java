/*
 * Holds a list of hot stocks, each given by market, code and name, with getters only.
 */
package com.yx.basic.model.optstock.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Hot stocks suggested for an empty watch list.
 */
@Keep
public class OptHotStockResponse {
    /**
     * Stays null when the response carries no hotStocks entry.
     */
    private List<HotStocksBean> hotStocks;

    public List<HotStocksBean> getHotStocks() {
        return hotStocks;
    }

    @Keep
    public static class HotStocksBean {
        private String market;
        private String code;
        private String name;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
