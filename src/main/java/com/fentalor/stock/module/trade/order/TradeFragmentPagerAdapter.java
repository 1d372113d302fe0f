/*
 * Serves a fixed list of fragments and titles to a view pager, using each fragment's hashCode as
 * its item id. Two SparseArrays map that id to the fragment's index as a string, and the
 * constructor fills both from the current list. getItemPosition compares them to tell the pager
 * whether a page can stay in place.
 */
package com.fentalor.stock.module.trade.order;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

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

    private void snapshotPositions() {
        snapshotPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            // Long.valueOf(...).intValue() gives back the same int hash, so keys equal the
            // object.hashCode() read in getItemPosition; two fragments with equal hashes share one
            // key and the later index wins.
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
        // FragmentPagerAdapter tags its stored fragments by this id, so the id follows the
        // fragment itself rather than its index.
        return ((BaseFragment) fragments.get(i)).hashCode();
    }

    /**
     * An unknown fragment returns POSITION_NONE. A
     * fragment whose index matches the snapshot returns UNCHANGED, and a different index returns
     * NONE. A fragment absent from the snapshot returns UNCHANGED.
     */
    public int getItemPosition(Object object) {
        int hashCode = object.hashCode();
        String position = (String) lookupPositions.get(hashCode);
        if (position == null) {
            return POSITION_NONE;
        }
        int size = snapshotPositions.size();
        for (int i = 0; i < size; i++) {
            int keyAt = snapshotPositions.keyAt(i);
            if (keyAt == hashCode) {
                return position.equals(snapshotPositions.get(keyAt)) ? POSITION_UNCHANGED : POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int i) {
        return (CharSequence) titles.get(i);
    }
}
