/*
 * Contract for a host that exposes mutable live data for option-chain length, style, related quote
 * and stock, maturity date, period type and bottom margin.
 */
package com.fentalor.stock.module.option.fragment;

import androidx.lifecycle.MutableLiveData;

public interface OptionLiveDataHolder {
    MutableLiveData getOptionChainLen();

    MutableLiveData getOptionChainStyle();

    MutableLiveData getOptionRelatedQuote();

    MutableLiveData getOptionRelatedStock();

    MutableLiveData getMaturityDateLiveData();

    MutableLiveData getMarginBottom();

    MutableLiveData getMaturityPeriodTypeLiveData();
}
