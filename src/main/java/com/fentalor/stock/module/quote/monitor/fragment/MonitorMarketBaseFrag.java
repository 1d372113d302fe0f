/*
 * Base for each market's monitor page, whose sub tabs are styled as padded buttons with a selector
 * background. Choosing a sub tab records its name on a ContactItem activity, where MonitorMainFrag
 * reads it to restore that sub tab on other market pages. It then asks the current page to refresh
 * its tab state, so the pager's pages must be MonitorSubBaseFrag for that cast.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import monitor.ContactItem;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 描述: 异动--各市场页基类
 */
public abstract class MonitorMarketBaseFrag extends MonitorBaseFrag {

    /**
     * Set in onCreate from getMarketKey, so it is null before then.
     */
    protected String marketKey;

    @Override
    protected void initTabLayout() {
        super.initTabLayout();
        for (int index = 0; index < tabNames.length; index++) {
            TextView titleView = tabLayout.getTitleView(index);
            titleView.setPadding(UIUtil.dip2px(17.0F), UIUtil.dip2px(4.0F), UIUtil.dip2px(17.0F), UIUtil.dip2px(4.0F));
            titleView.setBackgroundResource(R.drawable.selector_bg_monitor_sub_page_title);
        }
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mActivity instanceof ContactItem ) {
                    // The bounds check skips recording for a position without a title.
                    if (tabNames.length > position) {
                        ((ContactItem) mActivity).setSelectedTabName(tabNames[position]);
                    }
                }
                int currentItem = viewPager.getCurrentItem();
                ((MonitorSubBaseFrag) pagerAdapter.getItem(currentItem)).refreshTabState();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketKey = getMarketKey();
    }

    @Override
    protected void onVisibleChange(boolean currentIsVisibleToUser) {
        super.onVisibleChange(currentIsVisibleToUser);
    }

    /**
     * 当前市场
     */
    protected abstract String getMarketKey();
}
