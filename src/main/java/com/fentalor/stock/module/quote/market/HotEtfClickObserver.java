package com.fentalor.stock.module.quote.market;

import com.yx.basic.common.rx.NextObserver;

import event.LogEvent;

/**
 * Opens the hot ETF rank, fetching its first entry only when none is cached.
 */
class HotEtfClickObserver extends NextObserver<LogEvent> {
    final HSMarketFragment fragment;

    HotEtfClickObserver(HSMarketFragment hSMarketFragment) {
        this.fragment = hSMarketFragment;
    }

    @Override
    public void onNext(LogEvent logEvent) {
        super.onNext(logEvent);
        HSMarketFragment.refreshEtfRank(this.fragment);
    }
}
