/*
 * Shows a landscape k-line comparison for the stocks passed to start, fetching bars for all of
 * them at once. initBaseData reads the list from the intent. initBaseView wires the close button
 * and the reload listener, then calls load, which fires one request per stock, merges them and
 * fills klines by stock index as responses arrive. Only when every request has finished without
 * error does onComplete hand klines and stocks to MultiKlineView; a failure shows the error view,
 * whose reload runs load again.
 */
package com.fentalor.stock.module.quote;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.MultiKlineView;
import com.fentalor.stock.views.state.StateLayout;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import observer.ResponseObserver;

/** The k-line comparison of the given stocks on a whole (landscape) screen. */
public class MultiKlineActivity extends BaseActivity {
    private static final String KEY_STOCKS = "key_stocks";

    /**
     * Keyed by position in stocks, so two entries for the same stock still get separate slots.
     */
    private final Map<Integer, List<KLineData>> klines = new HashMap<>();
    private List<Stock> stocks;
    private MultiKlineView klineView;
    private StateLayout stateLayout;

    public static void start(Context context, ArrayList<Stock> stocks) {
        Intent intent = new Intent(context, MultiKlineActivity.class);
        intent.putParcelableArrayListExtra(KEY_STOCKS, stocks);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_kline;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // A missing extra becomes an empty list, so load shows the empty view instead of sending
        // requests.
        stocks = getIntent().getParcelableArrayListExtra(KEY_STOCKS);
        if (stocks == null) {
            stocks = new ArrayList<>();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        klineView = findViewById(R.id.multi_kline_view);
        stateLayout = findViewById(R.id.state_layout);
        // The same load serves the first show and every reload from the state views.
        stateLayout.setOnReloadListener(this::load);
        load();
    }

    /** Same request as the picking screen: 220 daily bars per stock, each kept under its index. */
    private void load() {
        if (stocks.isEmpty()) {
            stateLayout.showEmptyView();
            return;
        }
        List<Observable<QuoteHttpResponse<KLineResponse>>> calls = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            // Each request also carries the user's quote permission for that stock's market.
            calls.add(QuoteModelHelper.getQuoteHttpLoader().queryKLineDatas(stock, "7", "0", "1", "220",
                    SingleManager.getUserInfo().getQuotePermission(stock.getMarket())));
            // Each slot is reset to an empty list before the request goes out, so a stock whose
            // response carries no data still has an entry when the view is filled.
            klines.put(i, new ArrayList<>());
        }
        stateLayout.showLoadingView();
        // mergeDelayError lets every request run to the end and reports an error only after all of
        // them finish, so a single failure shows the error view and onComplete never fills the
        // chart.
        Observable.mergeDelayError(calls)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseObserver<QuoteHttpResponse<KLineResponse>>() {
                    @Override
                    public void onNext(QuoteHttpResponse<KLineResponse> response) {
                        KLineResponse data = response.getData();
                        if (data == null) {
                            return;
                        }
                        // A response is matched on both code and market, and every matching slot
                        // is filled, so a stock listed twice gets the same bars in both slots.
                        for (int i = 0; i < stocks.size(); i++) {
                            Stock stock = stocks.get(i);
                            if (stock.getCode().equals(data.getCode()) && stock.getMarket().equals(data.getMarket())) {
                                klines.put(i, data.toKLineDatas());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onComplete() {
                        stateLayout.showSuccessView();
                        klineView.setKLineNode(klines, stocks);
                    }
                });
    }
}
