package com.fentalor.stock.module.trade.order;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

/**
 * Page ids come from fragment hashCode, so a fragment keeps its id when the list is reordered.
 */
public class TradeFragmentPagerAdapter extends FragmentPagerAdapter {

    private List fragments;

    private List titles;

    private SparseArray lookupPositions;

    private SparseArray snapshotPositions;

    private FragmentManager fragmentManager;

    public TradeFragmentPagerAdapter(FragmentManager fragmentManager, List fragments, List titles) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        snapshotPositions = new SparseArray();
        lookupPositions = new SparseArray();
        snapshotPositions();
        rebuildPositions();
    }

    /**
     * Maps hashCode (truncated to int) to its index as a string. It is compared against
     * lookupPositions in getItemPosition.
     */
    private void snapshotPositions() {
        snapshotPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            snapshotPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    private void rebuildPositions() {
        lookupPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            lookupPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    public int getCount() {
        return fragments.size();
    }

    public Fragment getItem(int i) {
        return (Fragment) fragments.get(i);
    }

    public long getItemId(int i) {
        return ((BaseFragment) fragments.get(i)).hashCode();
    }

    /**
     * -2 is POSITION_NONE and -1 is POSITION_UNCHANGED. An unknown fragment returns NONE. A
     * fragment whose index matches the snapshot returns UNCHANGED, and a different index returns
     * NONE. A fragment absent from the snapshot returns UNCHANGED.
     */
    public int getItemPosition(Object obj) {
        int hashCode = obj.hashCode();
        String str = (String) lookupPositions.get(hashCode);
        if (str == null) {
            return -2;
        }
        int size = snapshotPositions.size();
        for (int i = 0; i < size; i++) {
            int keyAt = snapshotPositions.keyAt(i);
            if (keyAt == hashCode) {
                return str.equals((String) snapshotPositions.get(keyAt)) ? -1 : -2;
            }
        }
        return -1;
    }

    public CharSequence getPageTitle(int i) {
        return (CharSequence) titles.get(i);
    }
}
