/*
 * Abstract page adapter on NoStorePageAdapter, built with null; getCount returns its private count
 * field.
 */
package com.fentalor.stock.module.trade.hold.adapter;

import com.fentalor.stock.views.adapter.NoStorePageAdapter;

public abstract class TitleFragmentViewPager extends NoStorePageAdapter {
    private int count;

    @Override
    public int getCount() {
        return count;
    }

    protected TitleFragmentViewPager() {
        super(null);
    }
}
