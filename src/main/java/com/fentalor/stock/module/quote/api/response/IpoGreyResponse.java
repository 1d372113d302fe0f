/*
 * Holds the grey-market IPO list. Each GreyIpoInfo carries an exchange type and a stock code as
 * separate strings, read through getters only.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The IPOs trading on the grey market today.
 */
@Keep
public class IpoGreyResponse {
    private List<GreyIpoInfo> greyIpoInfoDTOS;

    @Keep
    public static class GreyIpoInfo {
        private String exchangeType;
        private String stockCode;

        public String getExchangeType() {
            return exchangeType;
        }

        public String getStockCode() {
            return stockCode;
        }
    }

    /**
     * Returns the stored list itself, null if the field was never set.
     */
    public List<GreyIpoInfo> getGreyIpoInfoDTOS() {
        return greyIpoInfoDTOS;
    }
}
