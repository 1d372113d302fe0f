/*
 * MarketTab preset to tag MKTETF_ALL, which MarketTab.getTitle maps to the hk_etf string.
 */
package com.fentalor.stock.bean.market;

/**
 * 港股ETF
 */
public class HkEtfMarket extends MarketTab {
    public static final String HK_ALL = "MKTETF_ALL";

    public HkEtfMarket() {
        setTag(HK_ALL);
    }
}
