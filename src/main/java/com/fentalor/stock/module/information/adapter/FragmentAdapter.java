/*
 * Supplies a ViewPager with a fixed list of fragments, one page per fragment, in list order.
 */
package com.fentalor.stock.module.information.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

/** Pages of a fixed list of fragments; only the current page is resumed. */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    /**
     * The list is kept by reference, so getItem hands back these same instances.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED, and the
     * other pages stop at STARTED.
     */
    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    public FragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        // Arrays.asList wraps the array, so the page count is the array's length.
        this(fm, Arrays.asList(fragments));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
