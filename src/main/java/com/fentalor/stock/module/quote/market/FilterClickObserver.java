/*
 * Handles throttled taps on the all-stock filter card's title, which bindFilterCard subscribes it
 * to, by opening the stock rank list for the card's bean.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.DefaultMarketBean;
import com.yx.basic.common.rx.NextObserver;

import rankindex.RankIndexFormatter;

import kotlin.Unit;

class FilterClickObserver extends NextObserver<Unit> {
    final DefaultMarketBean defaultMarketBean;
    final HSMarketFragment fragment;

    FilterClickObserver(HSMarketFragment fragment, DefaultMarketBean defaultMarketBean) {
        this.fragment = fragment;
        this.defaultMarketBean = defaultMarketBean;
    }

    @Override
    public void onNext(Unit click) {
        super.onNext(click);
        // Sort type comes from the rank index chosen in the filter grid, and the ascending flag is
        // the inverse of the fragment's autoReloadRank.
        HSMarketFragment.openRankList(this.fragment, this.defaultMarketBean, RankIndexFormatter.getSortType(HSMarketFragment.getMarketAdapter(this.fragment).getRankIndex()), !HSMarketFragment.isRefreshPending(this.fragment));
    }
}
