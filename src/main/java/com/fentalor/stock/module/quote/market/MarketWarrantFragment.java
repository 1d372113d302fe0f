/*
 * Marks the derivative page as the one listing the "warrant" type.
 */
package com.fentalor.stock.module.quote.market;

public class MarketWarrantFragment extends DerivativeBaseFragment {
    @Override
    public String getDerivativeType() {
        return "warrant";
    }
}
