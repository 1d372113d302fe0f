/*
 * Handles throttled taps on the entrance card's range entry by starting RangeRankActivity for the
 * "hs" market from the fragment's activity.
 */
package com.fentalor.stock.module.quote.market;

import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

class RangeRocClickObserver extends NextObserver<Unit> {
    final HSMarketFragment fragment;

    RangeRocClickObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);
        RangeRankActivity.start(((BaseFragment) this.fragment).mActivity, "hs");
    }
}
