/*
 * Shows US pre-market and after-hours movers as two ViewPager tabs, each a PreAfterStockFragment
 * built for market us and one entry of CODES. quoteTimes holds the last quote time reported for
 * each tab, indexed like the pages. updateQuoteTime stores a time and shows it if its tab is the
 * current one, and the page listener shows the stored time when the user switches tabs.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.google.android.material.tabs.TabLayout;
import com.yx.basic.base.BaseActivity;

/**
 * US pre-market and after-hours movers: one tab each (USPRE_ALL, USAFTER_ALL), with the quote time
 * of the tab shown reported by its list.
 */
public class PreAfterStockActivity extends BaseActivity {
    private static final String[] CODES = {"USPRE_ALL", "USAFTER_ALL"};
    private static final int[] TITLES = {R.string.pre_roc, R.string.after_roc};

    /**
     * Entries stay null until a time is reported for that tab; the TextView shows null as empty
     * text.
     */
    private final String[] quoteTimes = new String[2];
    private TextView timeView;
    private ViewPager viewPager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PreAfterStockActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_after_stock;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.pre_after_rank);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        timeView = findViewById(R.id.time_tv);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return PreAfterStockFragment.Companion.newInstance("us", CODES[position]);
            }

            @Override
            public int getCount() {
                return CODES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching tabs shows the saved time for that tab rather than the time reported
                // last, which may belong to the other tab.
                timeView.setText(quoteTimes[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /** type 0 pre-market, 1 after-hours. */
    public void updateQuoteTime(String time, int type) {
        // Any other type is ignored. This method relies on viewPager, which initBaseView sets, so
        // it must be called only after the view is built.
        if (type < 0 || type >= quoteTimes.length) {
            return;
        }
        quoteTimes[type] = time;
        if (viewPager.getCurrentItem() == type) {
            timeView.setText(time);
        }
    }
}
