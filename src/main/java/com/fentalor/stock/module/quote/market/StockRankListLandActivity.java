/*
 * Shows the landscape ranking of a market's plate as a sliding 30-row window that follows the
 * scroll position and can be re-sorted by tapping title columns. onCreate reads the market, plate,
 * industry and constituent flag from the intent and builds the views. Each resume, reload,
 * pull-to-refresh, sort change or window shift calls loadData, which replaces the running stream
 * subscription with one for the current firstIndex, sortCode and direction. Results pass a success
 * check and an offset check before buildItems swaps in a new dataList and onDataLoaded hands it to
 * the adapter. firstIndex is saved and restored, so a recreated screen resumes at the same offset.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import theme.ThemeManager;

/**
 * 排行榜-横版
 */
public class StockRankListLandActivity extends BaseActivity implements LandTitleContainer.TitleStateListener, OnRefreshListener {

    private HVSRecyclerView recyclerView;

    private StockRankAdapter adapter;

    /**
     * Rows per request. It is also the window width the scroll listener measures against, and the
     * total at or below which the window never moves.
     */
    private final int pageSize = 30;

    /**
     * Row count the server reports for the whole ranking; it is passed to the adapter and compared
     * with pageSize while scrolling.
     */
    private int total;

    private String market;

    private String plateCode;

    private RefreshLayout refreshLayout;

    private LandTitleContainer titleContainer;

    /**
     * Raw list of QuoteBean rows for the current window. buildItems replaces this object on each
     * load, so the click listener and the checks always read the field at the moment they run.
     */
    private List dataList = new ArrayList();

    private StateLayout stateLayout;

    /**
     * Set from the from_consituent extra; it picks both the title layout and the
     * column-to-sort-code table that onStateChanged uses.
     */
    private boolean fromConstituent = false;

    /**
     * The initial 1 is what both tables give for column index 1, the column passed to
     * reSetChildState(1, 1).
     */
    private int sortCode = 1;

    /**
     * Sent as direction 0 when true and 1 when false; it is true only after a column reports state
     * 2.
     */
    private boolean descending = false;

    /**
     * Offset of the first requested row; the scroll listener moves it in steps of 5, and it is
     * kept across recreation.
     */
    private int firstIndex = 0;

    private Disposable watchDisposable;

    /**
     * Never reassigned here, so buildItems always takes the server total.
     */
    private boolean useServerTotal = true;

    private String industry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_rank_land);
        // market must be read before initView, because the adapter is built with it there.
        plateCode = getIntent().getStringExtra("platecode");
        market = getIntent().getStringExtra("market");
        industry = getIntent().getStringExtra("industry");
        fromConstituent = getIntent().getBooleanExtra("from_consituent", false);
        initView();

        //横竖屏切换恢复firstIndex
        if (savedInstanceState != null) {
            // Restored after initView but before onResume, so the first loadData already uses the
            // saved offset.
            firstIndex = savedInstanceState.getInt("firstIndex", firstIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the watch at the current offset and sort.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("firstIndex", firstIndex);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /**
     * Must run before any loadData call, because it creates stateLayout, refreshLayout and the
     * adapter that loadData and the result handlers use.
     */
    protected void initView() {
        stateLayout = findViewById(R.id.state_view);
        stateLayout.setOnReloadListener(this::onReload);
        stateLayout.setBackgroundColor(ResUtils.getColor(this, R.color.mainBackground));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // 板块titles
        ViewStub viewStub = findViewById(R.id.recycler_view_title);
        // The stub needs its layout before inflate. The chosen layout and fromConstituent together
        // decide which table turns a tapped column index into a sort code.
        if (fromConstituent) {
            viewStub.setLayoutResource(R.layout.layout_stocks_consituent_rank_title);
        } else {
            viewStub.setLayoutResource(R.layout.layout_stocks_rank_title);
        }
        viewStub.inflate();

        titleContainer = findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(true);
        titleContainer.registerListener();

        // 设置板块默认字段排序
        titleContainer.reSetChildState(1, 1);
        titleContainer.setChangeListener(this);
        adapter = new StockRankAdapter(this, market);
        adapter.setFromConstituent(fromConstituent);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int index) {
                ArrayList<String> quotes = new ArrayList<>();
                // One entry per loaded row, each the row's stock id. With none loaded,
                // the clicked item's stock opens alone; otherwise the list opens at
                // adapter.getListIndex(index).
                for (QuoteBean quote : (List<QuoteBean>) dataList) {
                    quotes.add(quote.quoteInfo.getStockId());
                }
                if (quotes.isEmpty()) {
                    QuoteBean quote = adapter.getItem(index);
                    if (quote != null && quote.quoteInfo != null) {
                        StockQuoteLandActivity.startActivity(StockRankListLandActivity.this, quote.quoteInfo.getStock());
                    }
                } else {
                    StockQuoteLandActivity.startActivity(StockRankListLandActivity.this, quotes, adapter.getListIndex(index), true);
                }

                return true;
            }
        });
        // The adapter starts with this empty list; later pages reach it through updateData.
        adapter.setDataList(dataList);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ThemeManager.getDrawable(this, R.drawable.line_divider), true));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        addScrollListener();
    }

    private void loadData() {
        long delay = 0;
        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
            delay = 200;
        }
        adapter.setLoading(false);
        adapter.setFooterVisible(false);

        MultipleRankStream stream;

        int quotePermission = SingleManager.getUserInfo().getQuotePermission(market);

        // 接口频率来自后台配置
        int frequency = GlobalSettingManager.get().getRankPallFreq();

        // In either branch a permission of 1 or lower is sent as 0 and puts the adapter in its
        // loading state, and both branches build the same request. Unlike the portrait screen, the
        // hk frequency is not changed here.
        if (quotePermission < 2 && !TextUtils.isEmpty(industry)) {
            quotePermission = 0;
            adapter.setLoading(true);
            stream = QuoteManager.buildMultipleRankStream(market,
                    plateCode, sortCode, descending ? 0 : 1, firstIndex, pageSize,
                    0, quotePermission);
        } else {
            if (quotePermission <= 1) {
                quotePermission = 0;
                adapter.setLoading(true);
            }
            stream = QuoteManager.buildMultipleRankStream(market,
                    plateCode, sortCode, descending ? 0 : 1, firstIndex, pageSize,
                    0, quotePermission);
        }

        // The 200 ms delay applies whenever a previous watch was still live, so each rapid scroll
        // shift or sort tap starts its request only after the old subscription is disposed and the
        // wait has passed.
        watchDisposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, frequency)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::checkSuccess)
                .filter(this::checkRankResult)
                .map(this::buildItems)
                .subscribe(this::onDataLoaded, this::onLoadError);
    }

    /**
     * Drops failed emissions. An empty screen shows the timeout view when offline or the error
     * view when online, while rows already shown stay and get a toast only when offline.
     */
    private boolean checkSuccess(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
            refreshLayout.finishRefresh();
            if (dataList.size() == 0) {
                if (!NetUtil.isNetWorkConnected(this)) {
                    stateLayout.showTimeoutView();
                } else {
                    stateLayout.showErrorView();
                }
            } else {
                if (!NetUtil.isNetWorkConnected(this)) {
                    Tip.showCopiedToast(R.string.network_error);
                }
            }
            return false;
        }
        return true;
    }

    private boolean checkRankResult(MultipleRankStream stream) {
        // A response whose from offset no longer equals firstIndex belongs to an earlier window
        // and is skipped, so it cannot overwrite the current page.
        if (stream.getSingleRankInfo() == null || stream.getSingleRank().getFrom() != firstIndex) {
            if (dataList.size() == 0) {
                stateLayout.showEmptyView();
            }
            return false;
        }
        return true;
    }

    private List buildItems(MultipleRankStream stream) {
        // A new list is built on every emission, each row tagged with the rank's code; the adapter
        // and the click listener pick it up through the field.
        dataList = new ArrayList();
        for (QuoteInfo quoteInfo : stream.getSingleRankInfo()) {
            dataList.add(new QuoteBean(stream.getSingleRank().getCode(), quoteInfo));
        }
        total = useServerTotal ? stream.getSingleRank().getTotal() : Math.max(20, dataList.size());
        return dataList;
    }

    private void onDataLoaded(List stockQuotes) {
        // Rows go to the adapter at firstIndex; the parameter is the same list as dataList.
        adapter.updateData(firstIndex, total, dataList);
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Rows already shown stay, and an empty screen gets the error view when online and the timeout
     * view when offline. The toast appears every time, and the subscription ends until loadData
     * runs again.
     */
    private void onLoadError(Throwable throwable) {
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            if (NetUtil.isNetWorkConnected(this)) {
                stateLayout.showErrorView();
            } else {
                stateLayout.showTimeoutView();
            }
        }
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(TAG, throwable.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

    @Override
    public void onStateChanged(int index, int state) {
        if (fromConstituent) {
            mapConstituentSortType(index);
        } else {
            mapSortType(index);
        }
        // Only state 2 means descending; any other state sorts ascending.
        descending = (state == 2);
        loadData();
    }

    /**
     * An unknown index falls to the default and keeps the previous sortCode; e.g. index 6 gives 62
     * and index 14 gives 40.
     */
    private void mapSortType(int index) {

        switch (index) {
            case 0:
                sortCode = 2;
                break;
            case 1:
                sortCode = 1;
                break;
            case 2:
                sortCode = 4;
                break;

            case 3:
                sortCode = 12;
                break;
            case 4:
                sortCode = 15;
                break;
            case 5:
                sortCode = 5;
                break;

            case 6:
                sortCode = 62;
                break;

            case 7:
                sortCode = 16;
                break;

            case 8:
                sortCode = 10;
                break;
            case 9:
                sortCode = 20;
                break;

            case 10:
                sortCode = 14;
                break;

            case 11:
                sortCode = 11;
                break;

            case 12:
                sortCode = 21;
                break;
            case 13:
                sortCode = 61;
                break;
            case 14:
                sortCode = 40;
                break;
            default:
        }
    }

    /**
     * Ten-column table for the constituent layout. Here index 2 gives 12 where the other table
     * gives 4, so the two tables must not be swapped.
     */
    private void mapConstituentSortType(int index) {
        switch (index) {
            case 0:
                sortCode = 2;
                break;
            case 1:
                sortCode = 1;
                break;
            case 2:
                sortCode = 12;
                break;
            case 3:
                sortCode = 10;
                break;
            case 4:
                sortCode = 4;
                break;
            case 5:
                sortCode = 5;
                break;
            case 6:
                sortCode = 14;
                break;
            case 7:
                sortCode = 20;
                break;
            case 8:
                sortCode = 11;
                break;
            case 9:
                sortCode = 21;
                break;
            default:
        }
    }

    // 添加scroll 切换页码
    private void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 滑动加载
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // When the whole ranking fits in one page, the window never moves.
            if (total <= pageSize) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int tempFirst = firstIndex;
            // The loaded window runs from firstIndex up to but not including firstIndex +
            // pageSize, e.g. 10 to 40.
            int tempLast = firstIndex + pageSize;

            int dispFirst = layoutManager.findFirstVisibleItemPosition();
            int dispLast = layoutManager.findLastVisibleItemPosition();
            boolean change = false;
            final int BUFFER = 5; // 预加载的数据间距
            // Scrolling up with the first visible row within 5 of the window start moves the
            // window back 5, and scrolling down with the last visible row within 5 of its end
            // moves it forward 5. E.g. with firstIndex 0, last visible 26 and dy > 0, 30 - 26 = 4,
            // so firstIndex becomes 5. With firstIndex 10, first visible 13 and dy < 0, 13 - 10 =
            // 3, so firstIndex becomes 5.
            if (tempFirst > 0 && dispFirst - tempFirst <= BUFFER && dy < 0) {
                tempFirst = tempFirst - BUFFER;
            } else if (tempLast - dispLast <= BUFFER && dy > 0) {
                tempFirst = tempFirst + BUFFER;
            }

            if (firstIndex != tempFirst) {
                firstIndex = tempFirst;
                change = true;
            }
            // Each shift re-requests through loadData, which disposes the old watch and waits 200
            // ms before starting the new one.
            if (change) {
                YXLog.e(TAG, "first = " + firstIndex + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                loadData();
            }
        }
    };

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Shows the loading view before re-requesting the same window.
     */
    private void onReload() {
        stateLayout.showLoadingView();
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh re-requests the current window; the success and failure handlers call
        // finishRefresh.
        loadData();
    }
}
