/*
 * Feeds a list of fragments to a ViewPager by position through FragmentPagerAdapter, and keeps the
 * FragmentManager it was built with for getManager.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Desc: 自选列表Fragment的Pager的适配
 */
public class OptIndexPagerAdapter extends FragmentPagerAdapter {


    private FragmentManager fragmentManager;
    private List fragments;


    public FragmentManager getManager() {
        return fragmentManager;
    }

    public OptIndexPagerAdapter(FragmentManager fm, List fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Elements are cast, so the list must hold only Fragment instances.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }


}
