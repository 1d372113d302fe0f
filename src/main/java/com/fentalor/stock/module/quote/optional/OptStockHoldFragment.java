/*
 * Lists the stocks of one watch-list group and keeps their quotes current while the page is
 * visible. loadData reads the group's stocks from the opt-stock manager on a background thread. It
 * orders them by market when smart sort is on and by rank when a sort is active, then hands them
 * to the adapter on the main thread. While visible, a quote listener is registered:
 * request-sourced updates trigger a full refresh, and pushed realtime streams pass through an
 * Observable built in initBaseView and are applied on the main thread until destroy.
 * Pull-to-refresh reloads holdings from the network, and bus events reload the list while the page
 * is showing.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.event.AbstractTag;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class OptStockHoldFragment extends BaseOptStockFragment implements OnRefreshListener {
    private OptionQuoteGuideView guideView;
    /**
     * Delegates to onQuoteStream. It is registered through setHoldListener when the page is
     * visible and cleared when it is hidden.
     */
    private OnQuoteReceivedListener quoteListener = holdStream -> {
        onQuoteStream(holdStream);
    };

    /**
     * A null or request-sourced stream triggers a full refresh, posted to recyclerView so it runs
     * on its UI thread whichever thread calls back. A push-sourced RealtimeStream goes to the
     * emitter only once initBaseView has subscribed; before that, pushes are dropped. Other
     * streams are ignored.
     */
    private void onQuoteStream(DomainModelStream quoteStream) {
        if (quoteStream == null || quoteStream.isRequestSource()) {
            recyclerView.post(OptStockHoldFragment.this::refreshAdapter);
        } else if (quoteStream.isPushSource() && (quoteStream instanceof RealtimeStream) && emitter != null) {
            emitter.onNext((RealtimeStream) quoteStream);
        }
    }


    /**
     * Group name and id travel in the arguments under "group_name" and "group_id".
     */
    public static OptStockHoldFragment newInstance(final int groupId, final String groupName) {
        final OptStockHoldFragment optStockHoldFragment = new OptStockHoldFragment();
        final Bundle args = new Bundle();
        args.putString("group_name", groupName);
        args.putInt("group_id", groupId);

        optStockHoldFragment.setArguments(args);
        return optStockHoldFragment;
    }

    /**
     * A non-zero sortOrder means a rank sort is active, so the list is re-sorted through
     * applySort; otherwise the rows are only redrawn.
     */
    private void refreshAdapter() {
        if (sortOrder != 0) {
            applySort();
        } else {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The create lambda calls this when initBaseView subscribes, so the emitter exists once the
     * view is built. The stream is bound until DESTROY and delivered on the main thread.
     */
    private void setEmitter(ObservableEmitter<RealtimeStream> emitter) {
        this.emitter = emitter;
    }

    @Override
    protected void initBaseView(View baseView) {
        super.initBaseView(baseView);
        refreshLayout = baseView.findViewById(R.id.refresh_layout);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);


        recyclerView = baseView.findViewById(R.id.recycler_view);
        guideView = baseView.findViewById(R.id.v_account_guide);

        // Keeps up to 30 recycled holders of view type 0 for reuse while scrolling.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        stockAdapter = new OptStockAdapter(getActivity(), groupId);
        stockAdapter.setListMode(listMode);
        // The adapter starts on the current stockList, and loadData later points it at a new list
        // through setDataList.
        stockAdapter.setDataList(stockList);
        recyclerView.setAdapter(stockAdapter);
        // 监听列表项的点击等事件
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(),
                recyclerView, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onPopupDismiss() {
                if (stockPopupMenu != null) {
                    stockPopupMenu.dismiss();
                }
                onDataChanged();
            }
            @Override
            public void onAddStockClick() {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                intent.putExtra("group_id", groupId);
                mActivity.startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int position) {
                selectedPosition = position;
            }

            @Override
            public void onSortChanged() {
                // New sort settings first set the adapter's display mode and then reorder the
                // list.
                requestGroupRefresh();
                stockAdapter.setDisplayMode(sortType);
                applySort();
            }

            @Override
            public void onItemClick(View view, int position) {
                // The row position indexes stockList directly.
                Stock stock = (Stock) stockList.get(position);
                if (stock.isOtcFundStock()) {
                    // OTC fund stocks open a web page built from the upper-cased code instead of
                    // the detail screen.
                    CommonWebViewActivity.startWebPage(mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode().toUpperCase()));
                } else {
                    // 获取自选列表中非场外基金的股票id，跳转个股详情页
                    ArrayList stockIdList = new ArrayList<>();
                    for (Stock s : (List<Stock>) stockList) {
                        if (!s.isOtcFundStock()) {
                            stockIdList.add(s.getId());
                        }
                    }
                    // The index passed is the tapped stock's place in the filtered id list, not
                    // its row. With [fund F, A, B] and B tapped at row 2, the ids are [A, B] and 1
                    // is passed.
                    StockDetailActivity.startActivity(mActivity, stockIdList, stockIdList.indexOf(stock.getId()));
                }
            }
        }));
        // 推送的实时行情经流处理后刷新列表
        Observable.<RealtimeStream>create(emitter -> setEmitter(emitter))
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onRealtimeStream(stream), this::onStreamError);
    }

    /**
     * While a rank sort is active, any push re-sorts and redraws everything. Otherwise the row of
     * each quote in the stream is rebound, with payload 0 for a partial bind.
     */
    private void onRealtimeStream(RealtimeStream stream) {
        if (sortOrder != 0) {
            applySort();
            stockAdapter.notifyDataSetChanged();
        } else {
            final List<?> stocks = stream.getInfos();
            for (Object info : stocks) {
                stockAdapter.notifyItemChanged(
                        stockAdapter.getPositionById(((QuoteInfo) info).getStock().getId()),
                        0
                );
            }
        }
    }

    /**
     * Errors are only logged. An error terminates the Observable, so later pushes no longer reach
     * onRealtimeStream.
     */
    private void onStreamError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    @Override
    protected void loadData() {
        // Fetching and the optional sortByMarket ordering run on the io scheduler that io_main
        // subscribes on, and the result arrives on the main thread. bindToLifecycle ends the work
        // at the matching lifecycle event.
        Observable.create(emitter -> {
            List<Stock> stocks = SingleManager.getOptStockManager().getStocks(groupId);
            if (SingleManager.getOptStockManager().isSmartSort()) {
                Collections.sort(stocks, OptSortUtil::sortByMarket);
            }
            emitter.onNext(stocks);
            emitter.onComplete();
        }).compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(new NextObserver() {
                    public void onNext(Object o) {
                        // The reference is replaced rather than filled in place, so setDataList is
                        // needed to point the adapter at the new list. The rank sort runs after
                        // the smart sort, so it decides the final order when sortOrder is
                        // non-zero.
                        stockList = (List<Stock>) o;
                        // 当前是哪种排序
                        stockAdapter.setDisplayMode(sortType);
                        // 排序榜单加载
                        if (sortOrder != 0) {
                            OptSortUtil.sortStockByRankIndex(stockList, sortOrder, sortField);
                        }
                        stockAdapter.setDataList(stockList);
                    }
                });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any AbstractTag on the bus, subclasses included, reloads the list, but only while this
        // page is showing.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, AbstractTag.class)
                .subscribe(new NextObserver<AbstractTag>() {
                    @Override
                    public void onNext(AbstractTag tag) {
                        if (isShowing()) {//只有当前页是被选中的才刷新数据
                            loadData();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Registers the quote listener again and asks for holdings from the network. Stock icons
        // are fetched only in list mode 2.
        SingleManager.getOptStockManager().setHoldListener(quoteListener,false);
        SingleManager.getOptStockManager().refreshHoldingFromNet();
        if (listMode == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        // The spinner stops after a fixed 1000 ms, not when the network reload finishes.
        this.refreshLayout.postDelayed(this::onRefreshFinished, 1000);
    }

    private void onRefreshFinished() {
        this.refreshLayout.finishRefresh();
    }

    @Override
    protected void onSkinChanged(boolean skinChanged) {
        // Only group 4 has its guide view refreshed on a skin change.
        if (groupId == 4) {
            guideView.refresh(groupId);
        }
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // Quotes are listened to only while the page is visible. Showing reloads data and
        // registers the listener, and hiding clears it.
        if (visible) {
            if (groupId == 4) {
                guideView.refresh(groupId);
            }
            loadData();
            SingleManager.getOptStockManager().setHoldListener(quoteListener,false);
        } else {
            SingleManager.getOptStockManager().clearHoldListener();
        }
    }
}
