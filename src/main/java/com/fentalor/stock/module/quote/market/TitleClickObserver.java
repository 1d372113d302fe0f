/*
 * Routes a throttled click on a US market section title to the screen for that section, chosen by
 * the tab's tag string.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import com.fentalor.stock.bean.market.MarketTab;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

/**
 * Holds the tab and fragment captured at bind time, so each title row gets its own observer.
 */
class TitleClickObserver extends NextObserver<Unit> {
    final MarketTab tab;
    final USMarketFragment fragment;

    TitleClickObserver(USMarketFragment uSMarketFragment, MarketTab marketTab) {
        fragment = uSMarketFragment;
        tab = marketTab;
    }

    @Override
    public void onNext(Unit event) {
        String tag = tab.getTag();
        // Unrecognised tags fall to the default branch and do nothing.
        switch (tag) {
            case "CONCEPT_ALL":
                // Concept and star sections both open the stock rank list with sort type 1 and
                // sortAsc false, through the fragment's static bridge.
                USMarketFragment.openRankList(fragment, tab, 1, false);
                return;
            case "HOTETFSECOND_EBK001":
                EtfMainActivity.start(fragment.mActivity);
                return;
            case "DAILYFUNDING_ALL":
                DailyMarginStockActivity.start(fragment.mActivity, "us");
                return;
            case "MONTHPLAN_ALL":
                // Empty title; the page comes from a relative web path.
                CommonWebViewActivity.start(((BaseFragment) fragment).mActivity, "", HttpDomainPath.buildWebUrl("/webapp/market/monthly.html#/list"));
                return;
            case "INDUSTRY_ALL":
                // Industry opens the plate ranking screen instead, with the tag as plate code.
                Intent intent = new Intent(fragment.mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "us");
                intent.putExtra("platecode", tab.getTag());
                intent.putExtra("title", tab.getTitle());
                fragment.mActivity.startActivity(intent);
                return;
            case "STAR_ALL":
                USMarketFragment.openRankList(fragment, tab, 1, false);
                return;
            default:
                return;
        }
    }
}
