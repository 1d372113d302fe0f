/*
 * Shows subscription records in two swipeable tabs: an HK web page at position 0 and a US list at
 * position 1, titled from the market_tab string array. onCreate clamps the launch extra to those
 * two positions before onStart reads it. The pager adapter is created only on the first onStart,
 * so returning to the screen keeps the same pages. Choosing a tab refreshes its fragment when that
 * fragment is Refreshable. The title bar's message icon is registered for badge updates and
 * unregistered in onDestroy.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.HkSubscribeRecordWebFragment;
import com.fentalor.stock.views.ScrollViewPager;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import app.fcm.MessageBadgeManager;

import com.flyco.tablayout.listener.OnTabSelectListener;

@Deprecated
public class NewStockSubscribeRecordActivity extends BaseActivity {

    private TitleBar titleBar;
    private SubscribeRecordPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ScrollViewPager viewPager;
    private int defaultIndex; // 0: 港股 1:美股

    private void openMessageCenter(View view) {
        MessageCenterActivity.openMessageCenter(this);
    }

    public static void startActivity(Context activity, int index) {
        Intent intent = new Intent(activity, NewStockSubscribeRecordActivity.class);
        intent.putExtra("defaultIndex", index);
        activity.startActivity(intent);
    }

    /**
     * titleBar is assigned only here. onDestroy reads it later to unregister the same right view
     * from the badge manager.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        MessageBadgeManager.getInstance().register(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(view -> {
            openMessageCenter(view);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe_record;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        tabLayout = findViewById(R.id.news_tab);
        viewPager = findViewById(R.id.view_pager);
        // A limit of 2 covers the one other page, so both pages stay alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setScroll(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultIndex = getIntent().getIntExtra("defaultIndex", 0);
        // Any value other than 1, including negatives, selects position 0.
        if(defaultIndex!=1){
            defaultIndex=0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().unregister(titleBar.getRightView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check runs the setup on the first start only. Later onStart calls leave the
        // pages and listeners in place.
        if (pagerAdapter == null) {
            pagerAdapter = new SubscribeRecordPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager, getResources().getStringArray(R.array.market_tab));
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(final int position) {
                    // instantiateItem returns the fragment the FragmentManager already holds for
                    // that position, or creates it through getItem. This yields the live page
                    // rather than a fresh one.
                    Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);
                    if (currentFragment instanceof Refreshable) {
                        ((Refreshable) currentFragment).refreshData();
                    }
                }

                @Override
                public void onTabReselect(int position) {
                }
            });
            // Applies the clamped launch tab once the pager and tab strip are linked.
            viewPager.setCurrentItem(defaultIndex);
        }
    }

    /**
     * Creates each fragment lazily on first request and keeps it in a field, so later getItem
     * calls return the same instance. Positions other than 0 and 1 give null, and a getCount of 2
     * keeps the pager from asking for them.
     */
    class SubscribeRecordPagerAdapter extends FragmentPagerAdapter {

        private HkSubscribeRecordWebFragment hkWebFragment;
        private UsSubscribeRecordFragment usFragment;

        public SubscribeRecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    if (hkWebFragment == null) {
                        hkWebFragment = new HkSubscribeRecordWebFragment();
                    }
                    return hkWebFragment;
                case 1:
                    if (usFragment == null) {
                        usFragment = new UsSubscribeRecordFragment();
                    }
                    return usFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
