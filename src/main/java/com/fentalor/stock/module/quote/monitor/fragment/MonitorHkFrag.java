/*
 * Hong Kong market monitor screen with four tab pages under the hk market key. It also has an
 * empty view that is shown when the user's quote permission for that market is too low. initPages
 * builds the empty view from a guide layout, plus an adapter that creates each child page on first
 * request and keeps it in a field. onVisibleChange picks between the empty and success states each
 * time the screen becomes visible.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.MonitorHKMarketGuideView;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;

/**
 * 港股首页
 */
public class MonitorHkFrag extends MonitorMarketBaseFrag {

    private MonitorAllFrag allFrag;
    private MonitorIndustryFrag industryFrag;
    private MonitorIndexFrag indexFrag;
    private MonitorNewStockFrag newStockFrag;

    @Override
    protected String getMarketKey() {
        return "hk";
    }

    @Override
    public String[] getTabTitles() {
        return ResUtils.getStringArrayFromTop(R.array.monitor_main_sub_tabs);
    }

    @Override
    protected void initPages() {
        // Inflated without a parent and handed to stateLayout, so this relies on initBaseView
        // having set stateLayout before it calls initPages.
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.layout_monitor_account_empty, null);
        MonitorHKMarketGuideView guideView = inflate.findViewById(R.id.guide_view);
        guideView.injectData();
        stateLayout.setEmptyView(inflate);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A fresh bundle with market set to hk is built on each call, but it only reaches
                // a page the first time that page's fragment is created.
                Bundle bundle = new Bundle();
                bundle.putString("market", getMarketKey());
                switch (position) {
                    case 1:
                        if (newStockFrag == null) {
                            newStockFrag = new MonitorNewStockFrag();
                            newStockFrag.initialization(bundle);
                        }
                        return newStockFrag;
                    case 2:
                        if (industryFrag == null) {
                            industryFrag = new MonitorIndustryFrag();
                            industryFrag.initialization(bundle);
                        }
                        return industryFrag;
                    case 3:
                        if (indexFrag == null) {
                            indexFrag = new MonitorIndexFrag();
                            indexFrag.initialization(bundle);
                        }
                        return indexFrag;
                    // Position 0, and any position other than 1 to 3, returns the all page.
                    default:
                        if (allFrag == null) {
                            allFrag = new MonitorAllFrag();
                            allFrag.initialization(bundle);
                        }
                        return allFrag;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            int marketPermission = SingleManager.getUserInfo().getQuotePermission(getMarketKey());
            // The level tip stub is hidden each time the screen becomes visible, whatever the
            // permission value.
            levelTipStub.setVisibility(View.GONE);
            // A permission of 1 or lower, including 0 and negative values, shows the empty guide
            // view; 2 and above show the pages.
            if (marketPermission <= 1) {
                stateLayout.showEmptyView();
            } else {
                stateLayout.showSuccessView();
            }
        }
    }
}
