/*
 * Shows the constituents of an ETF plate as a ranked, paged list under a live quote header for the
 * ETF itself. start packs the stock, market and plate code into the intent. onCreate reads them,
 * initView builds the views and reads the user's quote permission for the market, and onResume
 * opens both the realtime header stream and the rank stream. Each rank request covers a window
 * starting at firstIndex. Scrolling, pull-to-refresh and column changes move that window or change
 * the sort, then call loadRankList, whose results pass success and page-match filters before
 * reaching the adapter.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.ETFStockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import format.QuoteFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ETFRankListActivity extends BaseActivity implements LandTitleContainer.TitleStateListener, OnRefreshListener {
    private TitleBar titleBar;
    private LandTitleContainer titleContainer;
    private HVSRecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private StateLayout stateLayout;

    private TextView stockNameView;
    private TextView priceNowView;
    private TextView priceChangeView;
    private TextView rateChangeView;

    private ETFStockRankAdapter rankAdapter;


    private String plateCode;

    private String market;

    private Stock etfStock;

    private int permission;

    /**
     * Total rows reported by the last accepted rank response, capped at halfPageSize for
     * permission 1; the scroll listener uses it to stop paging and to mark the end of data.
     */
    private int totalCount;
    /**
     * Rows per request for every permission except 1; permission 1 requests only halfPageSize (20)
     * rows.
     */
    private final int pageSize = 40;
    private final int halfPageSize = pageSize / 2;

    /**
     * Handle on the current rank polling subscription; loadRankList disposes it before opening a
     * new one, so only one window is polled at a time.
     */
    private Disposable rankDisposable;


    /**
     * Moves the requested window as the user nears its edges. offset is the window length
     * (pageSize or halfPageSize), and layout positions are compared directly with firstIndex as
     * absolute rank positions.
     */
    public class RankListScrollListener extends RecyclerView.OnScrollListener {
        private int offset;

        public RankListScrollListener(int offset) {
            this.offset = offset;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastLoadFirstIndex = firstIndex;
            int lastLoadLastIndex = firstIndex + offset;

            int position = layoutManager.findFirstVisibleItemPosition();
            int position2 = layoutManager.findLastVisibleItemPosition();
            // Once the last visible row reaches the final rank, the refresh layout stops offering
            // load-more.
            if (position2 >= totalCount - 1 && totalCount > 0) {
                refreshLayout.setNoMoreData(true);
            }

            // When every rank fits inside one window there is nothing to page.
            if (totalCount <= offset) {
                return;
            }

            // Shift the requested window by five rows when scrolling close to its edges
            if (lastLoadFirstIndex > 0 && position - lastLoadFirstIndex <= 5 && dy < 0) {
                firstIndex = lastLoadFirstIndex - 5;
                if (permission != 1) {
                    loadRankList();
                }
            } else if (lastLoadLastIndex - position2 <= 5 && dy > 0) {
                firstIndex = lastLoadFirstIndex + 5;
                if (permission != 1) {
                    loadRankList();
                }
            }
        }
    }

    private void addRankScrollListener(int offset) {
        recyclerView.addOnScrollListener(new RankListScrollListener(offset));
    }

    /**
     * Error path of the rank subscription. Rows already shown stay visible; otherwise the state
     * view separates offline from other failures. A toast and the end of any pull-to-refresh
     * happen in every case, and the polling stream has ended until loadRankList runs again.
     */
    private void showLoadError(Throwable t) {
        if (rankList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            if (!NetUtil.isNetWorkConnected(this)) {
                stateLayout.showTimeoutView();
            } else {
                stateLayout.showErrorView();
            }
        }
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(TAG, t.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

    /**
     * Entry point. The plate code is derived from the stock code through ConstCode, and the stock
     * itself travels as a parcelable extra for the header.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, ETFRankListActivity.class);
        intent.putExtra("stock", stock);
        intent.putExtra("market", stock.getMarket());
        intent.putExtra("platecode", ConstCode.getEtfStocksCode(stock.getCode()));
        intent.putExtra("title", "ETF");
        context.startActivity(intent);
    }

    private void subscribeRealtime() {
        // Without a stock id there is nothing to watch, so the header keeps its layout values.
        if (etfStock != null && !TextUtils.isEmpty(etfStock.getId())) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(etfStock, 0);
            // Only successful data pushes reach onNext; subscription acknowledgements and errors
            // are logged by the filters and dropped. Each update replaces etfStock with the stock
            // from the response before the header is redrawn.
            QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, GlobalSettingManager.get().getQuoteResendFreq())
                    .filter(this::isRealtimeDataSource)
                    .filter(this::checkRealtimeStream)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<RealtimeStream>(){
                        @Override
                        public void onNext(RealtimeStream realtimeStream) {
                            super.onNext(realtimeStream);

                            if(realtimeStream!=null && realtimeStream.isSuccessed()){
                                etfStock = realtimeStream.getSingleInfo().getStock();
                                QuoteInfo quoteInfo = realtimeStream.getSingleInfo();
                                stockNameView.setText(etfStock.getName());

                                priceNowView.setText(QuoteFormatter.formatNowPrice(quoteInfo));
                                priceNowView.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));
                                rateChangeView.setText(QuoteFormatter.formatRoc(quoteInfo));
                                rateChangeView.setTextColor(QuoteFormatter.getRocColor(quoteInfo));
                                priceChangeView.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
                                priceChangeView.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));

                            }

                        }
                    });

        }
    }

    /**
     * Logs subscription acknowledgements and lets only data pushes through.
     */
    private boolean isRealtimeDataSource(RealtimeStream realtimeStream) {
        if (realtimeStream.isSubscribeSource()) {
            YXLog.v(TAG, "RealtimeStream subscribe response");
        }
        return realtimeStream.isDataSource();
    }


    /**
     * Logs any stream error and passes only successful streams.
     */
    private boolean checkRealtimeStream(RealtimeStream realtimeStream) {
        if (realtimeStream.getError() != null) {
            String errTips = "receive RealtimeStream error:" + realtimeStream.getError().toString();
            YXLog.v(TAG, errTips);
        }
        return realtimeStream.isSuccessed();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }


    /**
     * Start rank of the requested window. It is written by the scroll listener, onRefresh and
     * state restore, and read both when building a request and when matching responses, so a
     * response for an older window is discarded.
     */
    private volatile int firstIndex = 0;

    /**
     * A response is accepted only when its start rank equals the current firstIndex. While the
     * list is still empty, a rejected response switches to the empty view.
     */
    private boolean isRankPageMatched(com.yx.quote.domainmodel.stream.MultipleRankStream multipleRankStream) {
        boolean result = false;
        if (multipleRankStream.getSingleRankInfo() != null) {
            result = multipleRankStream.getSingleRank().getFrom() == firstIndex;
        }
        if (!result && rankList.size() == 0) {
            stateLayout.showEmptyView();
        }
        return result;
    }

    /**
     * Replaces rankList with a fresh list built from the response rows, each tagged with the rank
     * code, and updates totalCount. For permission 1 a reported total of 35 becomes 20.
     */
    private ArrayList buildRankItems(com.yx.quote.domainmodel.stream.MultipleRankStream multipleRankStream) {
        totalCount = multipleRankStream.getSingleRank().getTotal();
        if (permission == 1 && totalCount > halfPageSize) {
            totalCount = halfPageSize;
        }
        rankList = new ArrayList<>();

        for (QuoteInfo info : multipleRankStream.getSingleRankInfo()) {
            QuoteBean bean = new QuoteBean(multipleRankStream.getSingleRank().getCode(), info);
            rankList.add(bean);
        }

        return rankList;
    }

    /**
     * Failed responses stop here. With no rows yet, the state view shows timeout or error. With
     * rows on screen they stay, and a toast appears only when offline. Returning false drops the
     * item without ending the stream, so the next poll can still succeed.
     */
    private boolean checkRankSuccess(com.yx.quote.domainmodel.stream.MultipleRankStream multipleRankStream) {
        if (!multipleRankStream.isSuccessed()) {
            YXLog.e(TAG, multipleRankStream.getError().toString());
            refreshLayout.finishRefresh();
            if (rankList.size() == 0) {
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

    /**
     * Hands the adapter the window start and the total so it can place the page rows, then picks
     * the success or empty view.
     */
    private void onRankLoaded(ArrayList multipleRankRow) {
        rankAdapter.setData(firstIndex, totalCount, multipleRankRow);
        if (rankList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Retry from the state view: shows the loading view and requests the same window again.
     */
    private void onReload() {
        stateLayout.showLoadingView();
        loadRankList();

    }

    /**
     * Builds the request from market, plate code, listType, the adjustedQuote flag (0 when set, 1
     * otherwise), firstIndex and the page length, then starts polling it. Replacing a live
     * subscription delays the new one by 200 ms. With permission 1 the poll frequency passed is 0
     * and only halfPageSize rows are requested. Results switch to the main thread before the
     * filters run, because those filters touch views.
     */
    private void loadRankList() {
        YXLog.e(TAG, "request > " + firstIndex);
        long delayTime = 0;
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
            delayTime = 200L;
        }

        MultipleRankStream multipleRankStream = QuoteManager.buildMultipleRankStream(market, plateCode, listType, adjustedQuote ? 0 : 1, firstIndex,
                permission == 1 ? halfPageSize : pageSize, 0, permission);

        rankDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(multipleRankStream, permission == 1 ? 0 : GlobalSettingManager.get().getRankPallFreq())
                .delaySubscription(delayTime, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::checkRankSuccess)
                .filter(this::isRankPageMatched)
                .map(this::buildRankItems)
                .subscribe(this::onRankLoaded, this::showLoadError);
    }


    /**
     * Must run after market and etfStock are read from the intent; without a stock the activity
     * closes before any view is looked up.
     */
    protected void initView() {
        if (etfStock == null) {
            finish();
            return;
        }
        titleBar = this.findViewById(R.id.tb_title);
        titleBar.setLeftViewOnClickListener(this::onBackClick);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        stateLayout = findViewById(R.id.state_view);
        stateLayout.setOnReloadListener(this::onReload);

        stockNameView = findViewById(R.id.tv_stock_name);
        priceNowView = findViewById(R.id.tv_price_now);
        priceChangeView = findViewById(R.id.tv_price_change);
        rateChangeView = findViewById(R.id.tv_rate_change);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);

        titleContainer = ((LandTitleContainer) findViewById(R.id.title_container));
        titleContainer.setDoubleStatus(true);
        titleContainer.reSetChildState(1, 1);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);

        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.line_divider), true));

        // Only hk and us read a permission from the user info; any other market keeps 0.
        switch (market) {
            case "hk":
                permission = SingleManager.getUserInfo().getHKQuotePermission();
                break;
            case "us":
                permission = SingleManager.getUserInfo().getUSQuotePermission();
                break;
            default:
        }
        // Values below 1 collapse to 0. From here on, permission is 0, 1 or at least 2.
        if (permission < 1) {
            permission = 0;
        }


        rankAdapter = new ETFStockRankAdapter(this, market, permission);

        // A tap opens the detail screen with the market-plus-code ids of every row in the current
        // page and the tapped row's data position. When no page has loaded, it falls back to the
        // single tapped item.
        rankAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                ArrayList<String> idList = new ArrayList<>();
                for (QuoteBean bean : rankList) {
                    idList.add(bean.quoteInfo.getStock().getMarket() + bean.quoteInfo.getStock().getCode());
                }
                if (idList.isEmpty()) {
                    QuoteBean bean = rankAdapter.getItem(position);
                    if (bean != null) {
                        StockDetailActivity.startActivity(ETFRankListActivity.this, bean.quoteInfo.getStock().getMarket(), bean.quoteInfo.getStock().getCode());
                    }
                } else {
                    StockDetailActivity.startActivity(ETFRankListActivity.this, idList, rankAdapter.toDataPosition(position));
                }
                return true;
            }
        });
        rankAdapter.setDataList(rankList);
        recyclerView.setAdapter(rankAdapter);
        // Permissions 0, 2 and 3 page through the full list. Permission 1 keeps a single half page
        // with load-more shut off. Values above 3 get no scroll listener.
        switch (permission) {
            case 0:
            case 2:
            case 3:
                addRankScrollListener(pageSize);
                break;
            case 1:
                addRankScrollListener(halfPageSize);
                refreshLayout.setNoMoreData(true);
                break;
        }
    }

    /**
     * listType and adjustedQuote are request parameters set from the column header through
     * onStateChanged; rankList holds the rows of the last accepted page.
     */
    private int listType = 1;
    private boolean adjustedQuote = false;
    private ArrayList<QuoteBean> rankList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etf_rank_port);
        // Extras are read before initView, which depends on market and etfStock.
        plateCode = getIntent().getStringExtra("platecode");
        market = getIntent().getStringExtra("market");
        etfStock = getIntent().getParcelableExtra("stock");
        initView();
        // A restored window start is applied after initView and before onResume issues the first
        // rank request.
        if (savedInstanceState != null) {
            firstIndex = savedInstanceState.getInt("firstIndex", firstIndex);
        }
    }

    /**
     * Maps the header column index to a listType code (0→2, 1→1, 2→12, 3→4, 4→5; any other index
     * keeps the previous type) and sets adjustedQuote when sort is 2. It then reloads the current
     * window without resetting firstIndex.
     */
    @Override
    public void onStateChanged(int i, int sort) {
        switch (i) {
            case 0:
                listType = 2;
                break;
            case 1:
                listType = 1;
                break;
            case 2:
                listType = 12;
                break;
            case 3:
                listType = 4;
                break;
            case 4:
                listType = 5;
                break;
        }
        adjustedQuote = sort == 2;
        loadRankList();

    }

    /**
     * Pull-to-refresh returns to the top of the list before reloading.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        firstIndex = 0;
        loadRankList();
    }

    /**
     * Each resume reopens the header stream and reloads the rank window.
     */
    @Override
    protected void onResume() {
        super.onResume();
        subscribeRealtime();
        loadRankList();
    }

    /**
     * Saves the window start so a recreated activity resumes at the same page.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("firstIndex", firstIndex);
    }
}
