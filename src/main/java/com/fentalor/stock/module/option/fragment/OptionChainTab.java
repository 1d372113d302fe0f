/*
 * A titled option-chain tab that builds its list items from a chain stream.
 */
package com.fentalor.stock.module.option.fragment;

import com.yx.quote.domainmodel.stream.OptionChainStream;

import java.util.List;

public interface OptionChainTab {

    String getTitle();

    List buildItems(OptionChainStream optionChain);
}
