/*
 * Shows one watch-list group as a landscape, column-sortable list whose rows are kept current by
 * live quotes. The group id and name come from the intent, and initBaseView wires the views, the
 * adapter and an Observable whose emitter is stored so dispatchStream can push quotes into it,
 * throttled to the latest one per 300 ms and handled on the main thread. onStart reloads the list
 * from the shared opt-stock manager and registers quoteListener, and onStop removes it again;
 * group 4 goes through the manager's hold listener instead of the opt-quote subscription. Title
 * taps reach onStateChanged, which picks a sort field and either reloads the original order or
 * re-sorts the held list.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockLandAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.StockQuoteNavigator;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import collection.CollectionUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class OptStockListLandActivity extends BaseActivity implements LandTitleContainer.TitleStateListener {
    private LandTitleContainer titleContainer;
    private ImageView backButton;
    private HVSRecyclerView recyclerView;
    private OptStockLandAdapter adapter;
    private StateLayout stateLayout;

    private List<Stock> stocks = new ArrayList<>();
    private int sortField;
    private int sortOrder;
    private int groupId;
    private Disposable loadDisposable;

    private SmartRefreshLayout refreshLayout;
    private String groupName;
    private OnQuoteReceivedListener quoteListener = this::dispatchStream;
    private ObservableEmitter<RealtimeStream> streamEmitter;
    private final int throttleMillis = 300;

    @Override
    public void finish() {
        super.finish();
        // After finishing, asks for sensor portrait on API 27 (O_MR1) and later; on older versions
        // the orientation request is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_stock_land;
    }

    /**
     * 这里是固定页面与横屏
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The incoming orientation is overwritten before the base class handles it, so that
        // handling always sees landscape whatever the device reports.
        newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        groupName = getIntent().getStringExtra("group_name");
        // Defaults to -1 when the extra is absent; the value is passed to the adapter, the sort
        // and the listener choice, where 4 selects the hold-listener path.
        groupId = getIntent().getIntExtra("group_id", -1);
    }

    @Override
    protected void initBaseView() {

        stateLayout = findViewById(R.id.layout_state);
        // The empty view gets its own text with no drawable, and the page starts on the success
        // view until the first load decides between empty and success.
        TextView textView = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        textView.setText(R.string.opt_stock_empty);
        textView.setCompoundDrawables(null, null, null, null);
        stateLayout.showSuccessView();
        refreshLayout = findViewById(R.id.layout_refresh);
        // Pull-to-refresh only restarts the quote feed through refreshListener; it does not reload
        // the stock list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnMultiPurposeListener(refreshListener);
        recyclerView = findViewById(R.id.recycler_view);
        titleContainer = findViewById(R.id.title_container);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        backButton = findViewById(R.id.iv_back);

        adapter = new OptStockLandAdapter(this,groupId);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                Stock stock = (Stock) adapter.getDataList().get(position);
                // OTC fund stocks open the fund web page keyed by the upper-cased code after
                // "isin="; every other stock opens the quote screen with only the non-OTC stocks
                // and the tapped stock's index among them.
                if (stock.isOtcFundStock()) {
                    CommonWebViewActivity.start(OptStockListLandActivity.this, "",
                            HttpDomainPath.buildWebUrl(
                                    "/hqzx/market/fund.html#/detail/isin=" + stock.getCode().toUpperCase()));
                } else {
                    List<Stock> stockIdList=  CollectionUtils.filter(adapter.getDataList(), given -> !((Stock) given).isOtcFundStock());
                    StockQuoteNavigator.openStockQuote(OptStockListLandActivity.this,
                            stockIdList, stockIdList.indexOf(stock), null);
                }
                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                return ItemClickListener.super.onItemLongClick(position);
            }

        });
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this::onBackClick);
        // create stores the emitter when subscribe runs here; until then streamEmitter is null and
        // dispatchStream drops pushes. throttleLast forwards only the newest stream in each 300 ms
        // window, and the chain is disposed on DESTROY.
        Observable.<RealtimeStream>create(this::setStreamEmitter)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleLast(throttleMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRealtimeUpdate, this::handleError);
    }

    @Override
    public void onStateChanged(int state, int direction) {
        // Maps the title column to a sort field: states up to 5 pass through, 6 becomes 11, 7
        // becomes 12, and higher states drop by two, so 8 gives 6 and 10 gives 8.
        if (state <= 5) {
            sortField = state;
        } else if (state == 6) {
            sortField = 11;
        } else if (state == 7) {
            sortField = 12;
        } else {
            sortField = state - 2;
        }
        sortOrder = direction;
        refreshData();
    }

    public void refreshData() {
        // Order 0 means unsorted and reloads the manager's order; direction 2 is passed to the
        // sort as 1 and any other non-zero direction as 2, then every row is redrawn.
        if (sortOrder == 0) {
            requestStocks();
        } else {
            if (sortOrder == 2) {
                OptSortUtil.sortStockByRankIndex(stocks, 1, sortField, groupId);
            } else {
                OptSortUtil.sortStockByRankIndex(stocks, 2, sortField, groupId);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the list, so changes made on other screens show when returning here.
        requestStocks();
        registerQuoteListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopQuoteListening();
    }

    public void stopQuoteListening() {
        // Must mirror registerQuoteListener: group 4 only clears the hold listener, while other
        // groups stop the opt-quote feed and unregister quoteListener.
        if (groupId == 4) {
            SingleManager.getOptStockManager().clearHoldListener();
        } else {
            SingleManager.getOptStockManager().stopOptQuote();
            SingleManager.getOptStockManager().unRegisterOptListener(quoteListener);
        }
    }

    private void setStreamEmitter(ObservableEmitter<RealtimeStream> emitter) {
        this.streamEmitter = emitter;
    }

    /**
     * Handles non-push updates: a sorted list is re-sorted because new prices can change the
     * order, and an unsorted list is simply redrawn.
     */
    private void refreshAdapter() {
        if (sortOrder != 0) {
            refreshData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRealtimeUpdate(RealtimeStream stream) {
        // A sorted list is re-sorted and fully redrawn; unsorted, only the row of the stream's
        // first QuoteInfo is rebound, with payload 0 for a partial update.
        if (sortOrder != 0) {
            refreshData();
            adapter.notifyDataSetChanged();
        } else {
            String realId = ((QuoteInfo) stream.getInfos().get(0)).getStock().getId();
            int position = adapter.getPosition(realId);
            adapter.notifyItemChanged(position, 0);
        }
    }

    private void dispatchStream(DomainModelStream domainModelStream) {
        if (domainModelStream == null) {
            return;
        }
        // Push realtime streams go through the throttled emitter; any other non-null stream
        // triggers refreshAdapter, posted with runOnUiThread because the adapter is touched there.
        if (domainModelStream.isPushSource() && domainModelStream instanceof RealtimeStream) {
            if (streamEmitter != null) {
                RealtimeStream realtimeStream = (RealtimeStream) domainModelStream;
                streamEmitter.onNext(realtimeStream);
            }
        } else {
            runOnUiThread(this::refreshAdapter);
        }
    }

    private void handleError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    private void loadStocks(ObservableEmitter<List<Stock>> emitter) {
        // Runs on the subscribing thread, since requestStocks sets no scheduler; with smart sort
        // on, the list is ordered with OptSortUtil.sortByMarket before it is emitted.
        List<Stock> list = SingleManager.getOptStockManager().getStocks(groupId);
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(list, OptSortUtil::sortByMarket);
        }
        emitter.onNext(list);
        emitter.onComplete();
    }


    private void disposeLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    private void requestStocks() {
         // Disposes any load still running so an older result cannot replace the newer one.
         disposeLoad();
        Observable.<List<Stock>>create(this::loadStocks).compose(bindToLifecycle()).subscribe(new NextObserver<List<Stock>>() {
            @Override
            public void onNext(List<Stock> stockList) {
                stocks = stockList;
                adapter.setDataList(stocks);
                 // An empty group switches to the empty view; any other size restores the success
                 // view.
                 if(stocks.size()==0){
                    stateLayout.showEmptyView();
                } else {
                    stateLayout.showSuccessView();
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Kept so the next requestStocks can dispose this load.
                loadDisposable=d;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                stateLayout.showErrorView();
            }
        });
    }

    private void registerQuoteListener() {
        if (groupId == 4) {
            SingleManager.getOptStockManager().setHoldListener(quoteListener);
        } else {
            SingleManager.getOptStockManager().startOptQuote();
            SingleManager.getOptStockManager().registerOptListener(quoteListener);
        }
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }


    /**
     * A pull only re-arms the quote source for the group and ends the refresh animation after 200
     * ms.
     */
    SimpleMultiPurposeListener refreshListener = new SimpleMultiPurposeListener() {
        @Override
        public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
            super.onRefresh(refreshLayout);
            if (groupId == 4) {
                SingleManager.getOptStockManager().setHoldListener(quoteListener);
            } else {
                SingleManager.getOptStockManager().startOptQuote();
            }
            refreshLayout.finishRefresh(200);
        }
    };
}
