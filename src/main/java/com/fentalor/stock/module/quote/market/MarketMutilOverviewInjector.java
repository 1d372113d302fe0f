/*
 * Binds a multi-market overview row of the CN market page by handing its data and view injector,
 * together with the fragment it was created for, to HSMarketFragment's shared percent-bar binding.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.AbstractMarketBean;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/** Binds the CN market page's multi-market overview row: its percent bar. */
class MarketMutilOverviewInjector implements SlimInjector<AbstractMarketBean> {
    private final HSMarketFragment fragment;

    MarketMutilOverviewInjector(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInject(AbstractMarketBean data, IViewInjector injector) {
        HSMarketFragment.bindPercentBar(fragment, data, injector);
    }
}
