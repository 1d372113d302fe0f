/*
 * Activity that lists underlying stocks for the derivative type given in the "DerivativeType"
 * intent extra, so the user can pick one for the caller. The list is loaded on every onStart, on
 * pull-to-refresh, on reload and on each sort-column change, and loads refill one shared list in
 * place. Tapping a row, or getting a result back from the search screen, ends the activity with
 * RESULT_OK and the "key_market" and "key_symbol" extras.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import format.QuoteFormatter;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import binding.ViewClicks;

import kotlin.Unit;

/**
 * 衍生品（涡轮、牛熊证）正股列表页面
 */
public class DerivativeStockListActivity extends BaseActivity
        implements LandTitleContainer.TitleStateListener {

    /**
     * Read from the intent in initBaseData; a missing or empty value finishes the activity.
     */
    private String derivativeType;

    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TitleBar titleBar;

    private MarketLoader marketLoader;
    private Disposable loadDisposable;

    /**
     * One list instance is shared with the adapter. Loads clear and refill it rather than
     * replacing it, so the adapter keeps a valid reference.
     */
    private List stockList;
    private SlimAdapter adapter;
    private LandTitleContainer filterContainer;
    // 筛选条件
    private int filterIndex;
    /**
     * True when the sort column's state index is 2. It is sent to the server as 0 for descending
     * and 1 otherwise.
     */
    private boolean descending;

    public DerivativeStockListActivity() {
        super();
        marketLoader = new MarketLoader();
        stockList = new ArrayList();
        // filterIndex 1 matches the default state set on child 2 in initBaseView, because
        // onStateChanged stores line - 1.
        filterIndex = 1;
        descending = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_derivative_stock_layout;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        derivativeType = getIntent().getStringExtra("DerivativeType");
        if (TextUtils.isEmpty(derivativeType)) {
            finish();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.warrant_search_tv).setOnClickListener(this::onWarrantSearchClick);
        filterContainer = findViewById(R.id.layout_filter);
        filterContainer.getChildAt(0).setEnabled(false);   //列表中第一项不能点击
        filterContainer.registerListener();
        filterContainer.setDoubleStatus(true);
        filterContainer.reSetChildState(2, descending ? 2 : 1);  //默认第二项的状态是升序/降序
        filterContainer.setChangeListener(this);

        stateLayout = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        titleBar = findViewById(R.id.title_bar);

        // Any type other than cbbc gets the warrant-list title.
        if ("cbbc".equals(derivativeType)) {
            titleBar.setTitle(ResourceUtil.getStringFromTop(R.string.cbbc_list));
        } else {
            titleBar.setTitle(ResourceUtil.getStringFromTop(R.string.warrant_list));
        }
        refreshLayout.setOnRefreshListener(this::onRefresh);
        stateLayout.setOnReloadListener(this::onReload);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtil.getTopDrawable(R.drawable.line_divider), true));

        adapter = SlimAdapter.create()
                .register(R.layout.derivative_stock_item, AssetQuote.class, new SlimInjector<AssetQuote>() {
                    @Override
                    public void onInject(AssetQuote quote, IViewInjector injector) {
                        injector
                                .text(R.id.stock_name_tv, quote.getName())
                                .text(R.id.stock_code_tv, quote.getSymbol() + "." + quote.getMarket().toUpperCase())
                                .text(R.id.price_tv, Utils.reBuildNum(quote.getPriceBase(), quote.getLatestPrice() / Math.pow(10, quote.getPriceBase())))
                                .text(R.id.roc_tv, Utils.reBuildNumWidthSign(2, quote.getPctchng() / 100.0) + "%")
                                .textColor(R.id.price_tv, QuoteFormatter.getColorForChange(quote.getPctchng()))
                                .textColor(R.id.roc_tv, QuoteFormatter.getColorForChange(quote.getPctchng()));

                        // Only the first click in each 500 ms window is handled, and a new
                        // subscription is made each time a row is bound.
                        ViewClicks.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new ResponseObserver<Unit>() {
                                    @Override
                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);

                                        returnResult(quote.getMarket(), quote.getSymbol());
                                    }
                                });
                    }
                }).attachTo(recyclerView);

        adapter.updateData(stockList);
    }

    private void onReload() {
        loadStockList();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadStockList();
        this.refreshLayout.finishRefresh(1000);
    }

    private void onWarrantSearchClick(View view) {
        if (ClickThrottle.isIntervalElapsed()) {
            // Results that come back with request code 0 are handled in onActivityResult.
            WarrantStockSearchActivity.launch(this, 0, false, derivativeType, 0);
        }
    }

    private void returnResult(String market, String symbol) {
        Intent intent = new Intent();
        intent.putExtra("key_market", market);
        intent.putExtra("key_symbol", symbol);

        // The caller reads these two extras. finish() returns to it right away.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A search result is passed on only with request code 0, RESULT_OK and both extras
        // present; otherwise this screen stays open.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String market = data.getStringExtra("key_market");
            String symbol = data.getStringExtra("key_symbol");

            if (market != null && symbol != null) {
                returnResult(market, symbol);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list reloads each time the activity comes to the foreground, including on return
        // from the search screen.
        loadStockList();
    }

    private void loadStockList() {
        // Disposing the in-flight load keeps an older response from overwriting the list for a
        // newer sort order.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        marketLoader.queryAssetList(derivativeType, filterIndex, descending ? 0 : 1)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<AssetListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<AssetListResponse> listResponseBaseResponse) {
                        super.onNext(listResponseBaseResponse);
                        if (listResponseBaseResponse != null && listResponseBaseResponse.isSuccess()) {
                            AssetListResponse response = listResponseBaseResponse.getData();
                            // On failure or a null list the previous rows are kept, and the state
                            // view is chosen from whatever the list holds.
                            if (response != null && response.getList() != null) {
                                stockList.clear();
                                stockList.addAll(response.getList());
                                adapter.notifyDataSetChanged();
                            }
                        }

                        if (!stockList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        loadDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Rows that are already loaded stay visible after an error. The error view
                        // appears only when the list is empty.
                        if (!stockList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void onStateChanged(int line, int index) {
        // line is the 1-based column position and index its sort state; only index 2 means
        // descending. Example: the second column set to state 2 gives filterIndex 1, descending
        // true and a request with sort flag 0.
        filterIndex = line - 1;
        descending =index == 2;

        loadStockList();
    }
}
