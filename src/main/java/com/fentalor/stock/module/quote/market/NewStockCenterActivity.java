/*
 * Shows the new-stock (IPO) center as a tab pager whose tabs are chosen at runtime by feature
 * flags, wrapped in a pull-to-refresh layout. Each tab has a fixed logical id from 0 to 3, and
 * tabIndexes maps pager positions back to those ids, so the launching intent and callers can name
 * a tab that may not be present. A pull on the refresh layout asks the visible fragment to reload
 * if it implements Refreshable. Fragments stop the spinner by calling back through ListLoadHost.
 * setupTabs uses the view binding, so onCreate calls it after super.onCreate returns.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ActivityNewStockCenterBinding;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.base.BaseBindActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

import message.MessageReadManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class NewStockCenterActivity extends BaseBindActivity<ActivityNewStockCenterBinding> implements OnRefreshListener, ListLoadHost {

    /**
     * Built once in setupTabs. It holds the same fragment instances the pager shows, and
     * refreshCurrentFragment reads them directly from it.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * A pager position, not a logical id, chosen at startup. It falls back to 0 when the requested
     * id has no tab.
     */
    private int currentTabIndex;
    /**
     * Titles in pager order, kept parallel to tabIndexes so updateTabTitle can replace one entry
     * in place.
     */
    private List tabTitles;
    /**
     * Logical tab id for each pager position. For example, it is [1, 2, 3] when only the
     * pending-issuance flag is off.
     */
    private List tabIndexes;
    private boolean isRefreshing = false;

    /**
     * Opens on logical id 1, the subscribing tab, which setupTabs adds regardless of feature
     * flags.
     */
    public static void start(Context activity) {
        NewStockCenterActivity.startActivity(activity, 1);
    }

    private boolean isFeatureSupported(Feature feature) {
        return SingleManager.getFeatureStrategy().isSupportFeature(feature);
    }

    private void openIpoCalendar(View view) {
        CommonWebViewActivity.open(this, "",
                (HttpDomainPath.buildWebUrl(String.format("/webapp/hz-stock/new-stock-calendar.html"))));
    }

    /**
     * Linear search from a logical tab id to its pager position. It returns -1 when the tabs are
     * not built yet or the id was left out. With tabIndexes [1, 2, 3], id 2 gives 1 and id 0 gives
     * -1.
     */
    private int indexOfTab(int index) {
        if (tabIndexes == null) {
            return -1;
        }
        for (int i = 0; i < tabIndexes.size(); i++) {
            int tabIndex = (int) tabIndexes.get(i);
            if (index == tabIndex) {
                return i;
            }
        }
        return -1;
    }

    private void setupTabs() {
        tabTitles = new ArrayList(3);
        tabIndexes = new ArrayList(3);
        List<Fragment> fragments = new ArrayList<>(3);
        // Tabs are appended in id order, so pager positions rise with logical ids even when some
        // ids are skipped.
        if (isFeatureSupported(Feature.IPO_HK_PENDINGISSUANCE)) {
            tabTitles.add(ResourceUtil.getStringFromTop(R.string.ecm_had_committed_table));
            tabIndexes.add(0);
            fragments.add(new SendTableFragment());
        }
        tabTitles.add(ResourceUtil.getStringFromTop(R.string.subscribing));
        tabIndexes.add(1);
        fragments.add(new SubscribeFragment());
        if (isFeatureSupported(Feature.IPO_HK_PENDINGLISTING)) {
            tabTitles.add(ResourceUtil.getStringFromTop(R.string.waiting_list));
            tabIndexes.add(2);
            fragments.add(new WaitingListFragment());
        }
        if (isFeatureSupported(Feature.IPO_HK_LISTED)) {
            tabTitles.add(ResourceUtil.getStringFromTop(R.string.launched));
            tabIndexes.add(3);
            fragments.add(new ListedFragment());
        }

        // When the app language type is 3, tabs are sized by their text with a padding of 10
        // instead of equal widths.
        if (Global.getAppLangType() == 3) {
            mViewBinding.tabLayout.setTabSpaceEqual(false);
            mViewBinding.tabLayout.setTabPadding(10);
        }
        // The intent extra is a logical id that defaults to 1. An id whose tab is hidden by a flag
        // resolves to -1 and is replaced by the first position.
        currentTabIndex = indexOfTab(getIntent().getIntExtra("defaultIndex", 1));
        if (currentTabIndex < 0) {
            currentTabIndex = 0;
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPager.setAdapter(pagerAdapter);

        // The title array comes from tabTitles in the same order as the fragments, so each title
        // lines up with its page.
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager, (String[]) tabTitles.toArray(new String[0]));

        // Both the pager and the tab strip are set explicitly, so the shown page and the
        // highlighted tab agree from the start.
        mViewBinding.viewPager.setCurrentItem(currentTabIndex);
        mViewBinding.tabLayout.setCurrentTab(currentTabIndex);
    }

    public static void startActivity(Context activity, int index) {
        Intent intent = new Intent(activity, NewStockCenterActivity.class);
        intent.putExtra("defaultIndex", index);
        activity.startActivity(intent);
    }

    /**
     * Picks the fragment at the pager's current position. A fragment that is not Refreshable is
     * not asked to reload.
     */
    private void refreshCurrentFragment() {
        Fragment currentFragment = pagerAdapter.getItem(mViewBinding.viewPager.getCurrentItem());
        if (currentFragment instanceof Refreshable) {
            ((Refreshable) currentFragment).refreshData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_center;
    }

    /**
     * Takes a logical tab id, and ids without a tab are ignored. The position is also checked
     * against the tab strip's count before both the stored title and the visible label change.
     */
    public void updateTabTitle(int index, String title) {
        int tabIndex = indexOfTab(index);
        if (tabIndex < 0) {
            return;
        }
        if (tabIndex < mViewBinding.tabLayout.getTabCount()) {
            tabTitles.set(tabIndex, title);
            mViewBinding.tabLayout.getTitleView(tabIndex).setText(title);
        }

    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Subscription records open as a web page filtered to the hk exchange type.
        findViewById(R.id.subscribe_record_layout).setOnClickListener(v -> CommonWebViewActivity.open(NewStockCenterActivity.this, "",
                HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s",
                        "hk"))));
        View ipoCalendarLayout = findViewById(R.id.ipo_calender_layout);
        // When the calendar feature is off, the IPO calendar entry is set to GONE, so it takes no
        // space.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_HK_CALENDAR)) {
            ipoCalendarLayout.setVisibility(View.VISIBLE);
            ipoCalendarLayout.setOnClickListener(this::openIpoCalendar);
        } else {
            ipoCalendarLayout.setVisibility(View.GONE);
        }
        // Load-more is off here; the activity's layout only drives pull-down refresh.
        mViewBinding.refreshLayout.setEnableLoadMore(false);
        mViewBinding.refreshLayout.setOnRefreshListener(this);
        // A limit of 4 is at least the largest possible tab count, so no built tab's fragment is
        // torn down when moving between tabs.
        mViewBinding.viewPager.setOffscreenPageLimit(4);
        mViewBinding.viewPager.setScroll(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs();
        // Marks messages under the "msg_ipo_" key as read when the center opens.
        MessageReadManager.getInstance().markRead("msg_ipo_");
    }





    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshCurrentFragment();
    }

    /**
     * Called by a child fragment when its load fails. It only stops the refresh spinner and leaves
     * the error display to the fragment.
     */
    @Override
    public void onLoadError() {
        mViewBinding.refreshLayout.finishRefresh();
    }

    /**
     * Called by a child fragment when its load finishes, to stop the refresh spinner.
     */
    @Override
    public void onLoadComplete() {
        mViewBinding.refreshLayout.finishRefresh();
    }


    /**
     * Serves the fixed list of fragment instances chosen in setupTabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>(3);

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * FragmentPagerAdapter builds each fragment's tag from this id, so a different instance at
         * the same position is looked up as a new fragment.
         */
        @Override
        public long getItemId(int position) {
            // 以Fragment实例区分条目
            return fragments.get(position).hashCode();
        }

        /**
         * A listed fragment reports its current index, so a reordered list moves it instead of
         * recreating it.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // 不在列表中的Fragment返回 POSITION_NONE
            if (fragments.contains(object)) {
                return fragments.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }
    }

}
