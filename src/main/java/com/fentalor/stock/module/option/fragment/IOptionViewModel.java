package com.fentalor.stock.module.option.fragment;

import androidx.lifecycle.MutableLiveData;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * What the option chain pages share with their host: the underlying stock and its quote, the
 * selected maturity, and the chain's display settings.
 */
public interface IOptionViewModel {

    /** The underlying stock of the options. */
    MutableLiveData<Stock> getOptionRelatedStock();

    /** The underlying's latest quote. */
    MutableLiveData<QuoteInfo> getOptionRelatedQuote();

    /** The selected maturity date. */
    MutableLiveData<Long> getMaturityDateLiveData();

    /** The selected maturity's period type: 1 weekly, 2 monthly. */
    MutableLiveData<Integer> getMaturityPeriodTypeLiveData();

    /** Strikes shown around the price; 0 (or null) shows all. */
    MutableLiveData<Integer> getOptionChainLen();

    /** The chain's layout style. */
    MutableLiveData<Integer> getOptionChainStyle();

    /** The bottom margin (px) of the chain tabs when embedded in a page. */
    MutableLiveData<Integer> getMarginBottom();
}
