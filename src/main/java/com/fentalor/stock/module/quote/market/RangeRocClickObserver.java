package com.fentalor.stock.module.quote.market;

import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

import event.LogEvent;

/**
 * Opens the range change rank for the "hs" market.
 */
class RangeRocClickObserver extends NextObserver<LogEvent> {
    final HSMarketFragment fragment;

    RangeRocClickObserver(HSMarketFragment hSMarketFragment) {
        this.fragment = hSMarketFragment;
    }

    @Override
    public void onNext(LogEvent logEvent) {
        super.onNext(logEvent);
        RangeRankActivity.start(((BaseFragment) this.fragment).mActivity, "hs");
    }
}
