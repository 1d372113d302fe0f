/*
 * Handles throttled taps on the hot ETF entry by having the fragment open the ETF rank, which
 * requests the hot ETF rank first when nothing is cached.
 */
package com.fentalor.stock.module.quote.market;

import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

class HotEtfClickObserver extends NextObserver<Unit> {
    final HSMarketFragment fragment;

    HotEtfClickObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);
        HSMarketFragment.refreshEtfRank(this.fragment);
    }
}
