/*
 * Keeps the option chain screen's shared values in LiveData so that all its fragments observe one
 * copy: the underlying stock and its quote, the chosen maturity and its period type, and the
 * display settings. The chain length and style start from saved preferences, 10 and 0 when nothing
 * is saved, and the bottom margin starts at 0. The other values are empty until a page sets them.
 */
package com.fentalor.stock.module.option;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.option.fragment.IOptionViewModel;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** The state of the option chain screen, shared by its fragments. */
public class OptionChainViewModel extends ViewModel implements IOptionViewModel {

    private final MutableLiveData<Stock> optionRelatedStock = new MutableLiveData<>();
    private final MutableLiveData<QuoteInfo> optionRelatedQuote = new MutableLiveData<>();
    private final MutableLiveData<Long> maturityDateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> maturityPeriodTypeLiveData = new MutableLiveData<>();
    /**
     * Read from preferences once, when the view model is created. Setting this LiveData does not
     * save the value back from here.
     */
    private final MutableLiveData<Integer> optionChainLen =
            new MutableLiveData<>(SharedPrefsUtils.getTools().getInteger("key_option_chain_page_count", 10));
    private final MutableLiveData<Integer> optionChainStyle =
            new MutableLiveData<>(SharedPrefsUtils.getTools().getInteger("key_option_chain_style", 0));
    private final MutableLiveData<Integer> marginBottom = new MutableLiveData<>(0);

    @Override
    public MutableLiveData<Stock> getOptionRelatedStock() {
        return optionRelatedStock;
    }

    @Override
    public MutableLiveData<QuoteInfo> getOptionRelatedQuote() {
        return optionRelatedQuote;
    }

    @Override
    public MutableLiveData<Long> getMaturityDateLiveData() {
        return maturityDateLiveData;
    }

    @Override
    public MutableLiveData<Integer> getMaturityPeriodTypeLiveData() {
        return maturityPeriodTypeLiveData;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainLen() {
        return optionChainLen;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainStyle() {
        return optionChainStyle;
    }

    @Override
    public MutableLiveData<Integer> getMarginBottom() {
        return marginBottom;
    }
}
