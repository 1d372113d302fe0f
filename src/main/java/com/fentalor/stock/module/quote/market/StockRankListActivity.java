/*
 * Shows a portrait, paged ranking of stocks for one market and plate, fed by a watched rank
 * stream. On each resume or reload, reloadData cancels any running subscription, requests 30 rows
 * from firstIndex and subscribes again. Emissions pass checkSuccess and checkRankResult, become
 * QuoteBean rows in buildItems and reach the adapter in onDataLoaded. The rows, the total, the
 * paging offset and the sort settings live in fields of the base class, and stateLayout switches
 * between the loading, success, empty, error and timeout views.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.fentalor.stock.bean.market.QuoteBean;

public class StockRankListActivity extends BaseStockRandListActivity {

    private StateLayout stateLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_rank_port;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();

        titleBar = findViewById(R.id.tb_title);
        // The left title-bar button only calls onBackPressed.
        titleBar.setLeftViewOnClickListener(this::openLandscape);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        stateLayout = findViewById(R.id.state_view);
        stateLayout.setOnReloadListener(this::onReload);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading starts on every resume, so coming back to the screen restarts the watch with the
        // current page and sort.
        reloadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // firstIndex is saved so a recreated activity can request the same page offset again.
        outState.putInt("firstIndex", firstIndex);
    }

    @Override
    protected void reloadData() {
        long delay = 0;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            // A live subscription is disposed and the new one starts 200 ms later; with none
            // running, delay stays 0 and the request goes out at once.
            delay = 200;
        }
        adapter.setLoading(false);
        adapter.setFooterVisible(false);
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(market);

        // 接口频率来自后台配置
        int frequency = GlobalSettingManager.get().getRankPallFreq();
        // For the hk market under the pay-pre-times strategy, the frequency passed to
        // beginWatchStream is forced to 0.
        if ("hk".equals(market) &&
                SingleManager.getFeatureStrategy().isPayPreTimes()) {
            frequency = 0;
        }
        MultipleRankStream stream;
        // In either branch a permission of 1 or lower is sent as 0 and puts the adapter in its
        // loading state, and both branches build the same request. Direction is sent as 0 when not
        // ascending and 1 when ascending, for 30 rows from firstIndex.
        if (quotePermission < 2 && !TextUtils.isEmpty(industry)) {
            quotePermission = 0;
            adapter.setLoading(true);
            stream = QuoteManager.buildMultipleRankStream(market,
                    plateCode, sortType, !sortAscending ? 0 : 1, firstIndex, 30,
                    0, quotePermission);
        } else {
            if (quotePermission <= 1) {
                quotePermission = 0;
                adapter.setLoading(true);
            }
            stream = QuoteManager.buildMultipleRankStream(market,
                    plateCode, sortType, !sortAscending ? 0 : 1, firstIndex, 30,
                    0, quotePermission);
        }
        // The pipeline waits out the delay, ends with the activity lifecycle and delivers on the
        // main thread. An emission reaches onDataLoaded only if both filters pass, and after
        // onLoadError the subscription is over until reloadData runs again.
        disposable = QuoteModelHelper.getQuoteManager()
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
     * Returning false drops a failed emission. With no rows shown, the screen turns to the timeout
     * view when offline or the error view when online; with rows shown they stay, and a toast
     * appears only when offline.
     */
    private boolean checkSuccess(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
            refreshLayout.finishRefresh();
            if (stockList.isEmpty()) {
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
        // A missing rank, or one whose from offset differs from the current firstIndex, belongs to
        // another page and is dropped; the empty view appears only when nothing is shown yet.
        if (stream.getSingleRankInfo() == null || stream.getSingleRank().getFrom() != firstIndex) {
            if (stockList.isEmpty()) {
                stateLayout.showEmptyView();
            }
            return false;
        }
        return true;
    }

    private ArrayList<QuoteBean> buildItems(MultipleRankStream stream) {
        // stockList is replaced rather than cleared, and every row carries the rank's code.
        stockList = new ArrayList<>();
        for (QuoteInfo quoteInfo : stream.getSingleRank().getDatas()) {
            stockList.add(new QuoteBean(stream.getSingleRank().getCode(), quoteInfo));
        }
        // On first load the server total is used; otherwise it is at least 20, e.g. 12 rows gives
        // 20 and 30 rows gives 30.
        totalCount = firstLoad ? stream.getSingleRank().getTotal() : Math.max(20, stockList.size());
        return stockList;
    }

    private void onDataLoaded(ArrayList<QuoteBean> stockQuotes) {
        // The parameter and stockList are the same list from buildItems; the adapter places it at
        // firstIndex within totalCount rows.
        adapter.updateData(firstIndex, totalCount, stockList);
        if (!stockList.isEmpty()) {
            stateLayout.showSuccessView();
            // Access is tracked only when getTrackingLabel returns a label, which happens for the
            // three listed hk plates.
            String trackPage = getTrackingLabel();
            if (!TextUtils.isEmpty(trackPage)) {
                QuoteAccessTracker.INSTANCE.track(trackPage);
            }
        } else {
            stateLayout.showEmptyView();
        }
        refreshLayout.finishRefresh();
    }

    private String getTrackingLabel() {
        if ("hk".equals(market)) {
            switch (this.plateCode) {
                case "HK_ALL":
                    return "Market-HK-All HK Stocks List";
                case "MAIN_ALL":
                    return "Market-HK-Main Board";
                case "GEM_ALL":
                    return "Market-HK-GEM";
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Rows already shown are kept with the success view, while an empty screen gets the timeout or
     * error view by connectivity; the toast is shown in both cases.
     */
    private void onLoadError(Throwable throwable) {
        if (stockList.isEmpty()) {
            if (!NetUtil.isNetWorkConnected(this)) {
                stateLayout.showTimeoutView();
            } else {
                stateLayout.showErrorView();
            }
        } else {
            stateLayout.showSuccessView();
        }
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(TAG, throwable.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

    /**
     * Shows the loading view before re-requesting the same page.
     */
    private void onReload() {
        stateLayout.showLoadingView();
        reloadData();
    }

    private void openLandscape(View view) {
        onBackPressed();
    }
}
