package com.fentalor.stock.module.quote.stockquote.views;

import com.yx.quote.domainmodel.model.Stock;

/** A quote part that follows one stock and can show its regular or grey-market quote. */
public interface GreyTypeView {
    void attachStock(Stock stock);

    void setGreyType(int type);
}
