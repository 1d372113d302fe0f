/*
 * Handles throttled taps on a section title row by choosing a destination from the tab's tag.
 * Concept and industry titles open HotPlateRankActivity for that plate. A US_ALL tag opens the
 * stock rank list, and any other tag does nothing.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import com.fentalor.stock.bean.market.MarketTab;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

class TitleItemClickObserver extends NextObserver<Unit> {
    final MarketTab marketTab;
    final HSMarketFragment fragment;

    TitleItemClickObserver(HSMarketFragment fragment, MarketTab marketTab) {
        this.fragment = fragment;
        this.marketTab = marketTab;
    }

    @Override
    public void onNext(Unit click) {
        String tag = this.marketTab.getTag();
        // A string switch calls hashCode on the tag, so a null tag throws NullPointerException
        // instead of reaching default.
        switch (tag) {
            // Passes the "hs" market, the tag as plate code and the tab title, the same extras the
            // INDUSTRY_ALL case sends.
            case "CONCEPT_ALL": {
                Intent intent = new Intent(((BaseFragment) this.fragment).mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "hs");
                intent.putExtra("platecode", this.marketTab.getTag());
                intent.putExtra("title", this.marketTab.getTitle());
                ((BaseFragment) this.fragment).mActivity.startActivity(intent);
                break;
            }
            case "US_ALL":
                // Opens the rank list with sort type 1 and the ascending flag false.
                HSMarketFragment.openRankList(this.fragment, this.marketTab, 1, false);
                break;
            case "INDUSTRY_ALL": {
                Intent intent2 = new Intent(((BaseFragment) this.fragment).mActivity, HotPlateRankActivity.class);
                intent2.putExtra("market", "hs");
                intent2.putExtra("platecode", this.marketTab.getTag());
                intent2.putExtra("title", this.marketTab.getTitle());
                ((BaseFragment) this.fragment).mActivity.startActivity(intent2);
                break;
            }
            default:
                break;
        }
    }
}
