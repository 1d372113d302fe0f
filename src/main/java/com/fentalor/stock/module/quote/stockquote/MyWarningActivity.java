/*
 * Lists the stocks that carry user alerts. loadStocks is the single load path: it runs on every
 * onResume, on pull-to-refresh and on reload from the state layout. A non-empty result fills a
 * SlimAdapter; anything else switches to the empty or error state. Each row shows the name, the
 * code with its market in capitals and the alert count. A tap on a row builds a Stock from market
 * and code and opens StockWarningActivity.
 */
package com.fentalor.stock.module.quote.stockquote;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.base.BaseRecyclerActivity;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.WarningStockListResponse;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * The stocks the user has set alerts on; a tap opens that stock's alert list.
 */
public class MyWarningActivity extends BaseRecyclerActivity {
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private SlimAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recycler_view;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setTitleRes(R.string.my_warning_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows join the code and the upper-cased market, so code 700 in market hk shows as
        // "700.HK". The market must be non-null for toUpperCase.
        adapter = SlimAdapter.create()
                .register(R.layout.item_my_warning, WarningStockListResponse.WarningStock.class, (data, injector) -> injector
                        .text(R.id.tv_name, data.getStockName())
                        .text(R.id.tv_code, data.getStockCode() + "." + data.getStockMarket().toUpperCase())
                        .text(R.id.tv_count, String.valueOf(data.getCount()))
                        .clicked(R.id.item_root, v -> StockWarningActivity.launch(this,
                                Stock.newStock(data.getStockMarket(), data.getStockCode()))))
                .attachTo(recyclerView);
        // The whole list arrives in one response, so paging is switched off and only
        // pull-to-refresh stays.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> loadStocks());
        stateLayout.setOnReloadListener(this::loadStocks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the page, so counts changed on the alert page are shown.
        loadStocks();
    }

    private void loadStocks() {
        loader.getWarningStocks().compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<WarningStockListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<WarningStockListResponse> response) {
                        super.onNext(response);
                        // The refresh spinner is stopped on both success and error, so a pull
                        // never leaves it spinning.
                        refreshLayout.finishRefresh();
                        List<WarningStockListResponse.WarningStock> list =
                                response.isSuccess() && response.getData() != null ? response.getData().getList() : null;
                        // A failed response, null data and an empty list all show the empty state.
                        // The adapter keeps its earlier rows, hidden behind that state.
                        if (list == null || list.isEmpty()) {
                            showEmptyState();
                        } else {
                            adapter.updateData(list);
                            showSuccessState();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        // Errors change only the state layout; the reload listener set in
                        // initBaseView calls loadStocks again.
                        showErrorState();
                    }
                });
    }
}
