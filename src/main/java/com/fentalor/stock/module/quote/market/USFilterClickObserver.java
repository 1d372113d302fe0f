package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.DefaultMarketBean;
import com.yx.basic.common.rx.NextObserver;

import rank.RankUtil;

import kotlin.Unit;

/**
 * Opens the US_ALL rank list with the current filter's rank type. Ascending is the inverse of the
 * fragment's needRefresh.
 */
class USFilterClickObserver extends NextObserver<Unit> {
    final DefaultMarketBean marketBean;
    final USMarketFragment fragment;

    USFilterClickObserver(USMarketFragment fragment, DefaultMarketBean defaultMarketBean) {
        this.fragment = fragment;
        marketBean = defaultMarketBean;
    }

    @Override
    public void onNext(Unit event) {
        super.onNext(event);
        USMarketFragment.openRankList(fragment, marketBean, RankUtil.getRankType(USMarketFragment.getTopSelector(fragment).getSelectedPlate()), !USMarketFragment.isNeedRefresh(fragment));
    }
}
