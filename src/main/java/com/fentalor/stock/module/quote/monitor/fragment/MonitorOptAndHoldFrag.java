/*
 * Hosts two monitor pages in a tabbed pager: position 1 is the holdings page, and any other
 * position is the option page. Each page is created lazily and cached in a field. After base
 * setup, the pager jumps to the tab requested by the host activity when the activity supplies one.
 * Tab titles get padding and a selector background, and selecting a tab refreshes the shown page's
 * tab state. Each time this fragment becomes visible, a tip stub is shown or hidden according to
 * the HK quote permission.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;

import com.flyco.tablayout.listener.OnTabSelectListener;

import provider.TabIndexProvider;

/**
 * 我的-智能监控
 */
public class MonitorOptAndHoldFrag extends MonitorBaseFrag {

    /**
     * These cached instances let getItem return the same fragment object for a position instead of
     * building a new one each call.
     */
    private MonitorOptionFrag optionFrag;
    private MonitorHoldFrag holdFrag;

    @Override
    public String[] getTabTitles() {
        return ResourceUtil.getStringArrayFromTop(R.array.monitor_opt_hold_tabs);
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Only an activity implementing TabIndexProvider picks the starting tab; otherwise the
        // pager stays on its default item.
        if (mActivity instanceof TabIndexProvider) {
            viewPager.setCurrentItem(((TabIndexProvider) mActivity).getInitialTabIndex());
        }
    }

    @Override
    protected void initTabLayout() {
        super.initTabLayout();
        for (int i = 0; i < tabNames.length; i++) {
            TextView tvTitle = tabLayout.getTitleView(i);
            // Applies 17 dp of horizontal and 4 dp of vertical padding, converted to pixels, to
            // each title view.
            tvTitle.setPadding(UIUtil.dip2px(17), UIUtil.dip2px(4), UIUtil.dip2px(17), UIUtil.dip2px(4));
            tvTitle.setBackgroundResource(R.drawable.selector_bg_monitor_sub_page_title);
        }
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Refreshes the page the pager currently shows, read from getCurrentItem rather
                // than from the position argument, and casts that page to MonitorSubBaseFrag.
                int curItem = viewPager.getCurrentItem();
                ((MonitorSubBaseFrag) pagerAdapter.getItem(curItem)).refreshTabState();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void initPages() {
        // The empty layout is inflated without a parent and handed to stateLayout; tapping its
        // ll_empty area opens the marketing quotes screen.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_monitor_empty, null);
        view.findViewById(R.id.ll_empty).setOnClickListener(this::onEmptyClick);
        stateLayout.setEmptyView(view);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // With a count of 2, position 0 falls into the else branch and gets the option
                // page.
                if (i == 1) {
                    if (holdFrag == null) {
                        holdFrag = new MonitorHoldFrag();
                    }
                    return holdFrag;
                }else{
                    if (optionFrag == null) {
                        optionFrag = new MonitorOptionFrag();
                    }
                    return optionFrag;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
    }

    @Override
    protected void onVisibleChange(boolean mIsVisible) {
        super.onVisibleChange(mIsVisible);
        if (mIsVisible) {
            // Rechecked on every visible transition, so a permission change takes effect the next
            // time this page is shown. Nothing changes when the page is hidden.
            if (SingleManager.getUserInfo().getQuotePermission("hk") < 2) { //没有港股行情权限
                levelTipStub.setVisibility(View.VISIBLE);
            } else {
                levelTipStub.setVisibility(View.GONE);
            }
        }
    }

    private void onEmptyClick(View v) {
        StockUtils2.openMarketingQuotes(mActivity);
    }
}
