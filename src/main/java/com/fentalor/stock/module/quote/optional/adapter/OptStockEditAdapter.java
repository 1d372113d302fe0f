/*
 * Supplies two pager pages: position 0 builds an OptStockEditContainerFragment from the stock id
 * and target index, and any other position builds a new OptStockGroupEditFragment. Titles come
 * from two string resources loaded in the constructor, so getCount always returns 2.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptStockEditContainerFragment;
import com.fentalor.stock.module.quote.optional.OptStockGroupEditFragment;
import com.fentalor.stock.views.adapter.NoStorePageAdapter;
import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class OptStockEditAdapter extends NoStorePageAdapter {

    /**
     * Holds exactly two titles, added once in initTitles; their order must match the page order in
     * getItem.
     */
    private List titles = new ArrayList<>();
    private String stockId;
    private int targetIndex;

    public OptStockEditAdapter(FragmentManager fm, String stockId, int targetIndex) {
        super(fm);
        this.stockId = stockId;
        this.targetIndex = targetIndex;
        initTitles();
    }

    private void initTitles() {
        Context context = BaseApplication.get();
        titles.add(context.getString(R.string.stock_manager));
        titles.add(context.getString(R.string.group_manager));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment instance is built for each call rather than kept by the adapter.
        return position == 0 ? OptStockEditContainerFragment.newInstance(stockId, targetIndex) : new OptStockGroupEditFragment();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return (CharSequence)titles.get(position);

    }

}
