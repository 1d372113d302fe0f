package com.fentalor.stock.module.option.fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.stream.OptionChainStream;

import java.util.List;

/** The calls of a chain page. */
class CallOptionTab implements OptionChainTab {
    @Override
    public String getTitle() {
        return ResUtils.getStringFromTop(R.string.oc_tab_call);
    }

    @Override
    public List buildItems(OptionChainStream optionChain) {
        return optionChain == null ? null : optionChain.getCall();
    }
}

/** The puts of a chain page. */
class PutOptionTab implements OptionChainTab {
    @Override
    public String getTitle() {
        return ResUtils.getStringFromTop(R.string.oc_tab_put);
    }

    @Override
    public List buildItems(OptionChainStream optionChain) {
        return optionChain == null ? null : optionChain.getPut();
    }
}

/** One option type of the chain of the selected expiry date: the type's title and contracts. */
class ExpiryDateType implements OptionChainTab {
    private final OptionChainTab optionType;

    ExpiryDateType(OptionChainTab optionType) {
        this.optionType = optionType;
    }

    @Override
    public String getTitle() {
        return optionType.getTitle();
    }

    @Override
    public List buildItems(OptionChainStream optionChain) {
        return optionChain == null || !optionChain.isSuccessed() ? null : optionType.buildItems(optionChain);
    }
}
