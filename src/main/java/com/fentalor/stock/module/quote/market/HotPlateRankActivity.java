/*
 * Shows a paged, live-updating ranking of the stocks in one plate, whose market, plate code and
 * title come from the launching intent. Every load goes through requestRank, which starts a quote
 * watch stream for the window of pageSize rows beginning at firstIndex, using the current sort
 * settings. Results pass a success check and a window check, are turned into rows, and are handed
 * to the adapter on the main thread. Scrolling near either edge of the loaded window moves
 * firstIndex by 5 and restarts the watch. Sort clicks, pull-to-refresh, reload and every resume
 * also restart it.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.module.quote.market.adapter.HotPlateAdapter;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import format.QuoteFormatter;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class HotPlateRankActivity extends BaseActivity implements OnRefreshListener {

    private TitleBar titleBar;
    private TextView sortButton;
    private StateLayout stateLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String plateCode; //板块代码
    private String market;
    /**
     * Total row count reported by the latest accepted response; scrolling only shifts the window
     * when this exceeds pageSize.
     */
    private int total;//股票总数
    /**
     * Start of the requested window; it changes in steps of 5 and is saved across recreation.
     */
    private int firstIndex;//索引
    private final int pageSize = 30;
    private HotPlateAdapter adapter;
    private Disposable watchDisposable;
    /**
     * Icon bounds of 6 by 9 dp for the sort indicator.
     */
    private Rect drawableBounds = new Rect(0, 0, UIUtil.dip2px(6), UIUtil.dip2px(9));
    /**
     * Rows of the latest accepted page only; each response replaces this list rather than
     * appending to it.
     */
    private ArrayList<QuoteTagBean> dataList = new ArrayList<>();

    /**
     * Sort type passed to the rank stream; this class only ever sets it to 1.
     */
    private int sortType = 1; //排序类型
    /**
     * Sent to the stream as 0 when true and 1 when false.
     */
    private boolean sortDescending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_plate);
        plateCode = getIntent().getStringExtra("platecode");
        market = getIntent().getStringExtra("market");
        initView();
        // Restored after initView, so the request from the onResume that follows already uses the
        // saved window.
        if (savedInstanceState != null) {
            firstIndex = savedInstanceState.getInt("firstIndex", firstIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the window start is kept; the sort direction falls back to its default after
        // recreation.
        outState.putInt("firstIndex", firstIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen disposes the old watch and starts a
        // new one.
        requestRank();
    }

    private void initView() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setLeftViewOnClickListener(v -> onBackClick(v));
        titleBar.setTitle(getIntent().getStringExtra("title"));

        sortButton = findViewById(R.id.tv_t_roc);
        sortButton.setOnClickListener(v -> onSortClick(v));
        stateLayout = findViewById(R.id.state_view);
        stateLayout.setOnReloadListener(() -> onReload());

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HotPlateAdapter(this, new HotPlateAdapter.HotPlateListener() {
            @Override
            public void onPlateClick(RelativeStockData data, int position) {
                // Collects the lead-stock id of each row so the detail screen can page through
                // them; rows without a lead stock are left out.
                ArrayList listCode = new ArrayList<>();
                for (QuoteTagBean itme : dataList){
                    RelativeStockData stockData = QuoteFormatter.getLeadStock(itme.getQuoteInfo());
                    if (null != stockData && null != stockData.getStock()){
                        listCode.add(stockData.getStock().getId());
                    }
                }
                if (!listCode.isEmpty()){
                    StockDetailActivity.startActivity(HotPlateRankActivity.this, listCode, position);
                }else {
                    // Falls back to the tapped item's stock when no row has a lead stock.
                    StockDetailActivity.startActivity(HotPlateRankActivity.this, data.getStock());
                }
            }

            @Override
            public void onLeadStockClick(QuoteTagBean bean, int position) {
                // Without a stock on the tapped row there is nothing to open or to build an intent
                // from.
                if (null == bean || null == bean.getQuoteInfo() || null == bean.getQuoteInfo().getStock()
                ){
                        return;
                    }
                ArrayList listCode = new ArrayList<>();
                for (QuoteTagBean itme : dataList){
                    // Only rows with a stock and sector data are added to the list.
                    if (itme.getQuoteInfo().getStock() != null && itme.getQuoteInfo().getQuote_data() != null
                            && itme.getQuoteInfo().getQuote_data().getSectorData() != null){
                        listCode.add(itme.getQuoteInfo().getStock().getId());
                    }
                }
                if (!listCode.isEmpty()){
                    StockDetailActivity.startActivity(HotPlateRankActivity.this, listCode, position);
                }else {
                    // This branch runs only when no row qualified for the list; a row without
                    // sector data opens the stock rank list instead of a detail screen.
                    if (bean.getQuoteInfo().getQuote_data() != null && bean.getQuoteInfo().getQuote_data().getSectorData() != null){
                        StockDetailActivity.startActivity(HotPlateRankActivity.this,bean.getQuoteInfo().getStock());
                    }else {
                        Intent intent = new Intent(HotPlateRankActivity.this, StockRankListActivity.class);
                        intent.putExtra("market", bean.getQuoteInfo().getStock().getMarket());
                        intent.putExtra("platecode", bean.getQuoteInfo().getStock().getCode());
                        intent.putExtra("title", bean.getQuoteInfo().getStock().getName());
                        // The stock name is sent both as the title and as the industry extra.
                        intent.putExtra("industry", bean.getQuoteInfo().getStock().getName());
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(this, R.drawable.divider), true));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With everything fitting in one page there is no window to move.
                if (total <= pageSize) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = firstIndex;
                // One past the last position of the requested window, e.g. 0 + 30 = 30 for the
                // first page.
                int last = firstIndex + pageSize;
                int dispFirst = layoutManager.findFirstVisibleItemPosition();
                int dispLast = layoutManager.findLastVisibleItemPosition();

                //加载更多
                if (first > 0 && dispFirst - first <= 5 && dy < 0) {
                    first -= 5;
                } else if (last - dispLast <= 5 && dy > 0) {
                    first += 5;
                }
                // A new request is made only when the window actually moved, so small scrolls
                // inside it send nothing.
                if (firstIndex != first) {
                    firstIndex = first;
                    YXLog.e(TAG, "first = " + firstIndex + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                    requestRank();
                }
            }
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * 涨幅、跌幅排序
     * @param v
     */
    private void onSortClick(View v) {
        // A click on the active sort type flips the direction; a click on another type switches to
        // type 1 with sortDescending false.
        if (sortType == 1) {
            sortDescending = !sortDescending;
        } else {
            sortType = 1;
            sortDescending = false;
        }
        Drawable drawableStart, drawableEnd = null, drawableTop = null;
        if (sortDescending) {
            drawableStart = ResUtils.getDrawable(this, R.drawable.ic_sort_asc);
        } else {
            drawableStart = ResUtils.getDrawable(this, R.drawable.ic_sort_desc);
        }
        drawableStart.setBounds(drawableBounds);
        // The chosen icon is placed on the right side of the label, with no icon on the other
        // sides.
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, drawableStart, drawableEnd);

        drawableStart = ResUtils.getDrawable(this, R.drawable.ic_sort_none);
        drawableStart.setBounds(drawableBounds);
        requestRank();
    }

    private void onReload() {
        stateLayout.showLoadingView();
        requestRank();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestRank();
    }

    /**
     * 请求排序信息
     */
    private void requestRank() {
        YXLog.e(TAG, "request > " + firstIndex);
        long delaySubscription = 0;
        // A running watch is disposed first, and the new subscription then waits 200 ms; with no
        // running watch it starts at once.
        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
            delaySubscription = 200;
        }
        // The user's quote permission for this market is passed to the stream and also picks the
        // polling frequency.
        int stockRight = SingleManager.getUserInfo().getQuotePermission(market);
        MultipleRankStream rankStream = QuoteManager.buildMultipleRankStream(market, plateCode, sortType, sortDescending ? 0 : 1, firstIndex, pageSize, 0, stockRight);
        // A permission of 1 passes 0 as the frequency, while any other value uses the global rank
        // polling setting. Filtered-out responses never reach subscribe, so those filters end any
        // pull-to-refresh themselves.
        watchDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(rankStream, stockRight == 1 ? 0 : GlobalSettingManager.get().getRankPallFreq())
                .delaySubscription(delaySubscription, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .filter(streamModel -> checkStreamSuccess(streamModel)).filter(stream -> hasRankData(stream)).map(stream -> convertToItems(stream)).subscribe(items -> showRankData(items), throwable -> handleError(throwable));
    }

    private boolean checkStreamSuccess(MultipleRankStream streamModel) {
        if (!streamModel.isSuccessed()) {
            refreshLayout.finishRefresh();
            // With no rows on screen the failure takes the whole view, as a timeout page when
            // offline and an error page otherwise. With rows showing, they stay, and a toast
            // appears only when offline.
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
                YXLog.e(TAG, streamModel.getError().toString());
            }
            return false;
        }
        return true;
    }

    private boolean hasRankData(MultipleRankStream streamModel) {
        // Drops responses whose start differs from the current firstIndex, so a reply for a window
        // the user has already scrolled past cannot overwrite the rows.
        if (streamModel.getSingleRankInfo() == null || streamModel.getSingleRank().getFrom() != firstIndex) {
            if (dataList.size() == 0) {
                // An empty page is shown only when nothing has been loaded yet; otherwise the
                // current rows stay.
                stateLayout.showEmptyView(); //第二页没数据，也显示空界面
            }
            return false;
        }
        return true;
    }

    private ArrayList convertToItems(MultipleRankStream streamModel) {
        // A fresh list replaces the field, so the rows and total always come from one response.
        dataList = new ArrayList<>();
        for (QuoteInfo info : streamModel.getSingleRankInfo()) {
            QuoteTagBean item = new QuoteTagBean(streamModel.getSingleRank().getCode(), info);
            dataList.add(item);
        }
        total = streamModel.getSingleRank().getTotal();
        return dataList;
    }

    //主线程调用
    private void showRankData(ArrayList items) {
        // Reads the field just set by convertToItems, not the mapped argument, and gives the
        // adapter the window start and the total along with the rows.
        adapter.setData(firstIndex, total, dataList);
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
        // Ends any pull-to-refresh spinner for every delivered page, including an empty one.
        refreshLayout.finishRefresh();
    }

    private void handleError(Throwable e) {
        // Rows already on screen stay visible; only an empty screen switches to the error page, or
        // to the timeout page when offline.
        if (dataList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            if (NetUtil.isNetWorkConnected(this)) {
                stateLayout.showErrorView();
            } else {
                stateLayout.showTimeoutView();
            }
        }
        // The network-error toast appears on every stream error, whatever the connection state.
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(TAG, e.getLocalizedMessage());
        refreshLayout.finishRefresh();
    }

}
