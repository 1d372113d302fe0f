/*
 * Abstract MarketTab subclass adding no members, so it behaves exactly like MarketTab.
 */
package com.fentalor.stock.bean.market;

public abstract class AbstractTitledMarket extends MarketTab {
}
