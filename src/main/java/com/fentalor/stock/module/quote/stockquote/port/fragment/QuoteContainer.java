package com.fentalor.stock.module.quote.stockquote.port.fragment;

/** The quote tab's container, which the stock page asks for the grey market tab it shows. */
public interface QuoteContainer {
    int greyTabIndex();
}
