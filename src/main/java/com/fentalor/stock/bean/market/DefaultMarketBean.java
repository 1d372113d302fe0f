/*
 * MarketTab built from a tag and a market, with a private selected flag initialised to true.
 */
package com.fentalor.stock.bean.market;

public class DefaultMarketBean extends MarketTab {
    private boolean selected = true;

    public DefaultMarketBean(String tag, String market) {
        super(tag, market);
    }
}
