/*
 * US market screen of the monitor module: it builds a pager of four child tabs, each a monitor
 * fragment that is given the market key "us" in its arguments. Child fragments are created on
 * first request and cached in fields, so later getItem calls return the same instance.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

/**
 * desc   : 监测预警 美股市场
 */
public class MonitorUsFrag extends MonitorMarketBaseFrag {
    private MonitorAllFrag allFrag;
    private MonitorIndustryFrag industryFrag;
    private MonitorIndexFrag indexFrag;
    private MonitorNewStockFrag newStockFrag;

    @Override
    protected String getMarketKey() {
        return "us";
    }

    @Override
    public String[] getTabTitles() {
        return ResUtils.getStringArrayFromTop(R.array.monitor_main_sub_tabs);
    }

    @Override
    protected void initPages() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A fresh Bundle is built on every call, but it is only used the first time a
                // tab's fragment is created.
                Bundle arguments = new Bundle();
                arguments.putString("market", getMarketKey());
                switch (position) {
                    case 1:
                        if (newStockFrag == null) {
                            newStockFrag = new MonitorNewStockFrag();
                            newStockFrag.initialization(arguments);
                        }
                        return newStockFrag;
                    case 2:
                        if (industryFrag == null) {
                            industryFrag = new MonitorIndustryFrag();
                            industryFrag.initialization(arguments);
                        }
                        return industryFrag;
                    case 3:
                        if (indexFrag == null) {
                            indexFrag = new MonitorIndexFrag();
                            indexFrag.initialization(arguments);
                        }
                        return indexFrag;
                    // Position 0 and any position outside 1 to 3 return the MonitorAllFrag page.
                    case 0:
                    default:
                        if (null == allFrag) {
                            allFrag = new MonitorAllFrag();
                            allFrag.initialization(arguments);
                        }
                        return allFrag;
                }
            }

            @Override
            public int getCount() {
                // Matches the four cases, 0 to 3, that getItem handles.
                return 4;
            }
        };
    }
}
