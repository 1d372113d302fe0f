/*
 * Base screen for a sorted stock ranking list that moves through the data in a 30-row window.
 * Intent extras set the market, plate, industry and starting sort. The sort code is mapped to a
 * header column state, and header changes are mapped back to a sort code. Pull-to-refresh, a
 * header change and a window shift near either edge of the visible rows all end in reloadData,
 * which subclasses supply and which can read firstIndex, sortType and sortAscending. firstIndex is
 * kept across recreation through the saved instance state, and tapping a row opens the detail
 * screen with the id of every loaded stock.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickHelper;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import theme.ThemeManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class BaseStockRandListActivity extends BaseActivity
        implements LandTitleContainer.TitleStateListener, OnRefreshListener {

    protected       RefreshLayout        refreshLayout;
    protected       LandTitleContainer   titleContainer;
    protected       HVSRecyclerView      recyclerView;
    protected       StockRankAdapter     adapter;
    /**
     * Read from the extras "platecode", "market" and "industry", and passed unchanged to the
     * landscape screen in openLandscape.
     */
    protected       String               plateCode, market, industry;
    /**
     * The scroll listener does nothing while this is 30 or less; nothing in this class assigns it.
     */
    protected       int                  totalCount;
    /**
     * The scroll listener uses the literal 30 rather than this field, so changing pageSize alone
     * does not change the window width.
     */
    protected final int                  pageSize       = 30;
    /**
     * Sort code in the set handled by onStateChanged and mapSortToState; the default 1 falls to
     * mapSortToState's default branch, which gives column state 1.
     */
    protected       int                  sortType       = 1;
    /**
     * Header order 2 means ascending, and any other order means descending; the initial header
     * order is built from this the same way.
     */
    protected       boolean              sortAscending  = false;
    protected       Disposable           disposable;
    protected       TitleBar             titleBar;
    /**
     * Raw list given to the adapter; the click handler casts every element to QuoteBean.
     */
    protected       ArrayList            stockList      = new ArrayList();
    /**
     * Index of the first row in the 30-row window. It is restored in onCreate, saved in
     * onSaveInstanceState, reset to 0 on refresh and moved in steps of 5 by the scroll listener.
     */
    protected volatile int firstIndex = 0;
    // 首次获取数据
    protected boolean firstLoad = true;


    /**
     * Called after a refresh, a sort change and every window shift.
     */
    protected abstract void reloadData();

    @Override
    protected void initBaseData() {
        super.initBaseData();
        this.plateCode = this.getIntent().getStringExtra("platecode");
        this.market = this.getIntent().getStringExtra("market");
        this.industry = this.getIntent().getStringExtra("industry");
        // Without extras the list starts on sort code 1, descending.
        this.sortType = this.getIntent().getIntExtra("SORT_TYPE", 1);
        this.sortAscending = this.getIntent().getBooleanExtra("SORT_ASC", false);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        this.refreshLayout = this.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.titleContainer = this.findViewById(R.id.title_container);
        this.titleContainer.setDoubleStatus(true);
        this.titleContainer.registerListener();
        // Example: SORT_TYPE 12 with SORT_ASC true selects column state 3 with order 2, which
        // onStateChanged reads back as code 12, ascending.
        this.titleContainer.reSetChildState(this.mapSortToState(this.sortType), this.sortAscending ? 2 : 1);
        this.titleContainer.setChangeListener(this);
        this.recyclerView = this.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.recyclerView.addItemDecoration(new SimpleListDividerDecorator(ThemeManager.getDrawable(this, R.drawable.line_divider), true));
        this.adapter = new StockRankAdapter(this, this.market);
        this.adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                // Each id joins marketCode and codeText, so the detail screen receives the whole
                // loaded list and not just the tapped stock.
                ArrayList idList = new ArrayList();
                Iterator iterator = BaseStockRandListActivity.this.stockList.iterator();

                while (iterator.hasNext()) {
                    QuoteBean bean = (QuoteBean) iterator.next();
                    idList.add(bean.marketCode + bean.codeText);
                }

                // When no stocks are loaded, the tapped adapter item is opened on its own, and a
                // null item is ignored.
                if (idList.isEmpty()) {
                    QuoteBean bean = BaseStockRandListActivity.this.adapter.getItem(position);
                    if (bean != null) {
                        StockDetailActivity.startActivity(BaseStockRandListActivity.this, bean.marketCode, bean.codeText);
                    }
                } else {
                    // getDataPosition turns the adapter position into the starting index within
                    // idList.
                    StockDetailActivity.startActivity(
                            BaseStockRandListActivity.this, idList, BaseStockRandListActivity.this.adapter.getDataPosition(position));
                }

                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Here this is the anonymous ItemClickListener, not the activity.
                return ItemClickHelper.handleLongClick(this, position);
            }
        });
        this.adapter.setDataList(this.stockList);
        this.recyclerView.setAdapter(this.adapter);
        this.findViewById(R.id.iv_switch).setOnClickListener(this::openLandscape);
        // The switch button keeps its click listener but is hidden when the landscape feature is
        // not supported.
        if (!SingleManager.getFeatureStrategy().isSupportFeaturesOr(new Feature[]{Feature.OPTIONAL_LANDSCAPE})) {
            this.findViewById(R.id.iv_switch).setVisibility(View.GONE);
        }

        this.addScrollListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key keeps the current value, which is 0 on a new instance.
            this.firstIndex = savedInstanceState.getInt("firstIndex", this.firstIndex);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts the window at the top before reloading.
        this.firstIndex = 0;
        this.reloadData();
    }

    /**
     * Inverse of mapSortToState for column states 0 to 14. For example, state 6 gives code 62 and
     * mapSortToState(62) gives 6. An unlisted state keeps the previous sortType.
     */
    @Override
    public void onStateChanged(int state, int order) {
        switch (state) {
            case 0: {
                this.sortType = 2;
                break;
            }
            case 1: {
                this.sortType = 1;
                break;
            }
            case 2: {
                this.sortType = 4;
                break;
            }
            case 3: {
                this.sortType = 12;
                break;
            }
            case 4: {
                this.sortType = 15;
                break;
            }
            case 5: {
                this.sortType = 5;
                break;
            }
            case 6: {
                this.sortType = 62;
                break;
            }
            case 7: {
                this.sortType = 16;
                break;
            }
            case 8: {
                this.sortType = 10;
                break;
            }
            case 9: {
                this.sortType = 20;
                break;
            }
            case 10: {
                this.sortType = 14;
                break;
            }
            case 11: {
                this.sortType = 11;
                break;
            }
            case 12: {
                this.sortType = 21;
                break;
            }
            case 13: {
                this.sortType = 61;
                break;
            }
            case 14: {
                this.sortType = 40;
            }
        }

        this.sortAscending = order == 2;
        // firstIndex is left unchanged, so the new sort is reloaded at the current window
        // position.
        this.reloadData();
    }

    /**
     * The landscape screen gets market, plate and industry, but not the current sort code or
     * order.
     */
    private void openLandscape(final View view) {
        Intent intent = new Intent(this, StockRankListLandActivity.class);
        intent.putExtra("market", this.market);
        intent.putExtra("platecode", this.plateCode);
        intent.putExtra("industry", this.industry);
        this.startActivity(intent);
    }

    /**
     * Any code not listed, including the default 1, maps to column state 1.
     */
    private int mapSortToState(final int sort) {
        switch (sort) {
            case 2: {
                return 0;
            }
            case 4: {
                return 2;
            }
            case 5: {
                return 5;
            }
            case 10: {
                return 8;
            }
            case 11: {
                return 11;
            }
            case 12: {
                return 3;
            }
            case 14: {
                return 10;
            }
            case 16: {
                return 7;
            }
            case 15: {
                return 4;
            }
            case 20: {
                return 9;
            }
            case 21: {
                return 12;
            }
            case 40: {
                return 14;
            }
            case 61: {
                return 13;
            }
            case 62: {
                return 6;
            }
            default: {
                return 1;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("firstIndex", this.firstIndex);
    }

    private void addScrollListener() {
        this.recyclerView.addOnScrollListener(this.scrollListener);
    }

    /**
     * Moves the window 5 rows when the visible rows come within 5 of an edge. Example: with
     * firstIndex 30 the window is 30 to 60; scrolling down with last visible row 56 gives 60 - 56
     * = 4, so first becomes 35. Scrolling up with first visible row 34 gives 4, so first becomes
     * 25. The upward case is checked first, and at firstIndex 0 the window cannot move up.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (BaseStockRandListActivity.this.totalCount <= 30) {
                return;
            }
            // The cast relies on the LinearLayoutManager set in initBaseView.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int srcFirst = BaseStockRandListActivity.this.firstIndex;
            int srcLast = BaseStockRandListActivity.this.firstIndex + 30;
            int dispFirst = manager.findFirstVisibleItemPosition();
            int dispLast = manager.findLastVisibleItemPosition();
            int first = srcFirst;
            if (srcFirst > 0 && dispFirst - srcFirst <= 5 && dy < 0) {
                first = srcFirst - 5;
            } else if (srcLast - dispLast <= 5 && dy > 0) {
                first = srcFirst + 5;
            }

            // Reloads only when the window actually moved, so small scrolls inside the window
            // cause no request.
            if (BaseStockRandListActivity.this.firstIndex != first) {
                BaseStockRandListActivity.this.firstIndex = first;
                YXLog.e(BaseStockRandListActivity.this.TAG, "first = " + BaseStockRandListActivity.this.firstIndex + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                BaseStockRandListActivity.this.reloadData();
            }

        }
    };
}
