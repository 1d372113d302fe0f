package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.DefaultMarketBean;
import com.yx.basic.common.rx.NextObserver;

import rankindex.RankIndexFormatter;

import kotlin.Unit;

class FilterClickObserver extends NextObserver<Unit> {
    final DefaultMarketBean defaultMarketBean;
    final HSMarketFragment fragment;

    FilterClickObserver(HSMarketFragment hSMarketFragment, DefaultMarketBean defaultMarketBean) {
        this.fragment = hSMarketFragment;
        this.defaultMarketBean = defaultMarketBean;
    }

    @Override
    public void onNext(Unit logEvent) {
        super.onNext(logEvent);
        HSMarketFragment hSMarketFragment = this.fragment;
        // The sort type follows the chosen rank index. Ascending is the opposite of the same
        // autoReloadRank flag that is sent with the HS_ALL request.
        HSMarketFragment.openRankList(hSMarketFragment, this.defaultMarketBean, RankIndexFormatter.getSortType(HSMarketFragment.getMarketAdapter(hSMarketFragment).getRankIndex()), !HSMarketFragment.isRefreshPending(this.fragment));
    }
}
