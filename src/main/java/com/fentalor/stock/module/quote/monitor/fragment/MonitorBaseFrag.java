/*
 * Abstract fragment that shows a tab strip over a pager inside a state layout. Subclasses supply
 * titles through getTabTitles and assign pagerAdapter in initPages. initBaseView finds the views,
 * calls those two methods in that order, then attaches the adapter to the pager and the pager to
 * the tabs, and finally calls the initTabLayout hook. When the level tip stub is inflated, the
 * guide view inside it gets its data.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.views.ScrollViewPager;
import com.flyco.tablayout.SlidingTabLayout;
import com.fentalor.stock.module.quote.optional.views.HKMarketAccountGuideView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;

/**
 * 监控，基础框架
 */
public abstract class MonitorBaseFrag extends BaseFragment {

    protected ViewStub levelTipStub;
    protected StateLayout stateLayout;
    protected ScrollViewPager viewPager;
    protected String[] tabNames;
    public SlidingTabLayout tabLayout;
    public FragmentPagerAdapter pagerAdapter;

    /**
     * Runs from the stub's inflate listener: it looks up the guide view inside the newly inflated
     * layout and calls injectData on it.
     */
    private static void injectAccountGuide(ViewStub stub, View inflated) {
        HKMarketAccountGuideView accountGuide = inflated.findViewById(R.id.monitor_account_guide);
        accountGuide.injectData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_base;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        stateLayout = rootView.findViewById(R.id.state_layout);
        stateLayout.setStateStyle(StateLayout.StateStyle.LIGHT);
        stateLayout.showSuccessView();
        levelTipStub = rootView.findViewById(R.id.stub_level_tip);
        levelTipStub.setOnInflateListener((stub, inflated) -> {
            injectAccountGuide(stub, inflated);
        });
        tabLayout = rootView.findViewById(R.id.monitor_tab);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setScroll(false);

        tabNames = getTabTitles();
        // initPages runs after tabNames is set and before the check below, because that check
        // reads pagerAdapter, which subclasses assign in initPages.
        initPages();
        if (tabNames == null || tabNames.length <= 0 || pagerAdapter == null) {
            mActivity.finish();
        }
        viewPager.setOffscreenPageLimit(getTabTitles().length);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabNames);
        initTabLayout();
    }

    public abstract String[] getTabTitles();

    protected abstract void initPages();

    protected void initTabLayout() {

    }
}
