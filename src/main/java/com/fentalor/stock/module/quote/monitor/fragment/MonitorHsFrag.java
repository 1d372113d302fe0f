/*
 * Shanghai-Shenzhen market monitor screen with three tab pages under the hs market key. initPages
 * builds an adapter that creates each page on first request and passes it a bundle holding the
 * market key. It keeps each page in a field, so later requests return the same instance. Unlike
 * the Hong Kong screen, it sets no empty view and has no new-stock page.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

/**
 * 沪深首页
 */
public class MonitorHsFrag extends MonitorMarketBaseFrag {
    private MonitorAllFrag allFrag;
    private MonitorIndustryFrag industryFrag;
    private MonitorIndexFrag indexFrag;

    @Override
    protected String getMarketKey() {
        return "hs";
    }

    @Override
    public String[] getTabTitles() {
        return ResUtils.getStringArrayFromTop(R.array.monitor_hs_tabs);
    }

    @Override
    protected void initPages() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("market", getMarketKey());
                // Position 1 is the industry page and 2 the index page; 0 and any other position
                // give the all page.
                switch (position) {
                    case 1:
                        if (industryFrag == null) {
                            industryFrag = new MonitorIndustryFrag();
                            industryFrag.initialization(bundle);
                        }
                        return industryFrag;
                    case 2:
                        if (indexFrag == null) {
                            indexFrag = new MonitorIndexFrag();
                            indexFrag.initialization(bundle);
                        }
                        return indexFrag;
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
                return 3;
            }
        };
    }
}
