/*
 * Hosts the monitor's four market pages in a swipeable pager: HK, US, HS and MonitorOptAndHoldFrag
 * at index 3. On start it opens index 3 when the user has stocks in either queried group, and
 * otherwise the default index a ContactItem activity supplies. When a top tab is chosen, it reads
 * the sub tab name stored on the activity. If that market page lists the name, it selects the same
 * sub tab there after a short delay.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorTab;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Arrays;
import java.util.List;

import monitor.ContactItem;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 描述: 异动控制器
 * 包含港股、沪深和美股
 */
public class MonitorMainFrag extends MonitorBaseFrag {
    private MonitorHkFrag hkFrag;
    private MonitorHsFrag hsFrag;
    private MonitorOptAndHoldFrag optAndHoldFrag;
    private MonitorUsFrag usFrag;

    @Override
    public String[] getTabTitles() {
        return ResourceUtil.getStringArrayFromTop(R.array.monitor_main_tabs);
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        // Either group being non-empty is enough, since && binds tighter than || in the check
        // below.
        List<Stock> myOptList = SingleManager.getOptStockManager().getStocks(4);
        List<Stock> mySimulationList = SingleManager.getOptStockManager().getStocks(0);

        boolean goOptAndHold = false;
        if (myOptList != null && !myOptList.isEmpty() || mySimulationList != null && !mySimulationList.isEmpty()) {
            goOptAndHold = true;
        }

        if (goOptAndHold) {
            // Index 3 is the MonitorOptAndHoldFrag page in the adapter below.
            viewPager.setCurrentItem(3);
        } else if (mActivity instanceof ContactItem) {
            viewPager.setCurrentItem(((ContactItem) mActivity).getDefaultTabIndex());
        }
    }

    @Override
    protected void initTabLayout() {
        super.initTabLayout();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(9.0F));

        tabLayout.setTextUnselectColor(ResourceUtil.getColorFromTop(R.color.monitor_second_text_Color));
        tabLayout.setIndicatorColor(ResourceUtil.getColorFromTop(R.color.colorAccent));
        tabLayout.setIndicatorHeight(2.0F);
        tabLayout.setIndicatorWidth(28f);
        tabLayout.setUnderlineColor(ResourceUtil.getColorFromTop(R.color.dividerColor));
        tabLayout.setUnderlineHeight(1.0F);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The name recorded on the activity by MonitorMarketBaseFrag carries the user's
                // sub tab choice across market pages; with no name, nothing is selected.
                if (mActivity instanceof ContactItem) {
                    MonitorTab selectedTab = ((ContactItem) mActivity).getSelectedTab();
                    if (selectedTab == null || TextUtils.isEmpty(selectedTab.getTabName())) {
                        return;
                    }
                    // getItem returns the cached page instance rather than a new one, so the sub
                    // tab is set on the fragment the pager shows.
                    Fragment mainFrag = pagerAdapter.getItem(position);
                    if (mainFrag instanceof MonitorMarketBaseFrag) {
                        List<String> subTabNames = Arrays.asList(((MonitorMarketBaseFrag) mainFrag).getTabTitles());
                        if (subTabNames.contains(selectedTab.getTabName())) {
                            // Deferred 200 ms on the pager's queue; selectTab skips a sub page
                            // whose tab layout is still null and logs any exception.
                            viewPager.postDelayed(() -> selectTab(mainFrag, subTabNames, selectedTab),200);
                        }
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void selectTab(Fragment mainFrag, List<String> subTabNames, MonitorTab selectedTab) {
        try {
            int selectIndex = subTabNames.indexOf(selectedTab.getTabName());
            if (((MonitorMarketBaseFrag) mainFrag).tabLayout != null) {
                ((MonitorMarketBaseFrag) mainFrag).tabLayout.setCurrentTab(selectIndex);
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    @Override
    protected void initPages() {
        viewPager.setScroll(true);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Each page is created on first request and reused afterwards; any position
                // outside 0 to 3 falls through to the HK page.
                switch (position) {
                    case 0:
                    default:
                        if (hkFrag == null) {
                            hkFrag = new MonitorHkFrag();
                        }
                        return hkFrag;
                    case 1:
                        if (usFrag == null) {
                            usFrag = new MonitorUsFrag();
                        }
                        return usFrag;
                    case 2:
                        if (hsFrag == null) {
                            hsFrag = new MonitorHsFrag();
                        }
                        return hsFrag;
                    case 3:
                        if (optAndHoldFrag == null) {
                            optAndHoldFrag = new MonitorOptAndHoldFrag();
                        }
                        return optAndHoldFrag;
                }
            }

            @Override
            public int getCount() {
                // Four pages, one for each case above.
                return 4;
            }
        };
    }
}
