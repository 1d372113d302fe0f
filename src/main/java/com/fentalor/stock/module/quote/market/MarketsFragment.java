/*
 * Hosts the market tabs in a ViewPager tied to a TabLayout. MARKETS, TITLES and the adapter's
 * switch all use the same positions, so a tag's index in MARKETS is also the page that shows it.
 * initBaseView builds the pager and then applies the jump_tag argument through jumpTag, which can
 * also be called later to switch tabs.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.google.android.material.tabs.TabLayout;
import com.yx.basic.base.BaseFragment;

/**
 * The market page: HK, US and CN market tabs and the warrants overview. A "jump_tag" argument
 * naming a page as the routes do ("hkmarket", "usmarket", "hsmarket", "market_warrants") opens
 * that tab first.
 */
public class MarketsFragment extends BaseFragment {
    private static final String[] MARKETS = {"hkmarket", "usmarket", "hsmarket", "market_warrants"};
    private static final int[] TITLES = {R.string.hk_stock, R.string.us_stock, R.string.hs_stock, R.string.market_warrant};

    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_markets;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // An offscreen limit equal to the tab count keeps every page alive once it has been
        // created. The adapter's resume-only-current behaviour still resumes only the tab on
        // screen.
        viewPager.setOffscreenPageLimit(MARKETS.length);
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        Bundle args = getArguments();
        jumpTag(args == null ? null : args.getString("jump_tag"));
    }

    @Override
    public void jumpTag(String tag) {
        // Before the view exists, or with no tag, the call does nothing. A tag that matches no
        // entry also leaves the current tab in place, and matching ignores case.
        if (viewPager == null || tag == null) {
            return;
        }
        for (int i = 0; i < MARKETS.length; i++) {
            if (MARKETS[i].equalsIgnoreCase(tag)) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HKMarketFragment();
                case 1:
                    return new USMarketFragment();
                case 2:
                    return new HSMarketFragment();
                // Position 3, the last tab, falls to the default branch.
                default:
                    return new WarrantOverviewFrament();
            }
        }

        @Override
        public int getCount() {
            return MARKETS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }
    }
}
