/*
 * Lists one watch-list group in a portrait RecyclerView, using list, sort and adapter state it
 * shares with its base class BaseOptStockFragment. loadData reads the group from the shared
 * opt-stock manager on an io thread and applies it on the main thread; it runs whenever the
 * fragment becomes visible and on any AbstractTag bus event while it is showing. Quotes arrive
 * through tradeListener: null or request-sourced streams refresh the whole list, while pushed
 * realtime streams go through the stored emitter into an Observable that redraws the changed rows
 * on the main thread. The listener is set when the fragment is shown, cleared when it is hidden,
 * and set again on pull-to-refresh.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import java.util.Objects;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.StockPopupMenu;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtil;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import app.stockui.GroupSelectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.ui.event.AbstractTag;

public class RecentStockFragment extends BaseOptStockFragment implements OnRefreshListener {


    private OnQuoteReceivedListener tradeListener = this::onStreamReceived;

    private void setStreamEmitter(ObservableEmitter<RealtimeStream> streamEmitter) {
        this.emitter = streamEmitter;
    }

    /**
     * With a sort active, every update re-sorts and redraws all rows; unsorted, each QuoteInfo in
     * the stream rebinds only its own row with payload 0.
     */
    private void onRealtimeUpdate(RealtimeStream realtimeStream) {
        if (sortOrder != 0) {
            applySort();
            stockAdapter.notifyDataSetChanged();
        } else {
            for (QuoteInfo info : realtimeStream.getInfos()) {
                int index = stockAdapter.getPositionById(info.getStock().getId());
                stockAdapter.notifyItemChanged(index, 0);
            }
        }
    }

    private void onStreamReceived(DomainModelStream stream) {
        // Null and request-sourced streams are posted to the RecyclerView so refreshList runs on
        // the main thread after the current frame work.
        if (stream == null || stream.isRequestSource()) {
            recyclerView.post(this::refreshList);
            return;
        }
        // Non-realtime push streams are ignored; pushed realtime streams go to the emitter once
        // initBaseView has subscribed.
        if (!(stream instanceof RealtimeStream)) {
            return;
        }
        if (stream.isPushSource()) {
            if (emitter != null) {
                emitter.onNext((RealtimeStream) stream);
            }
        }
    }

    private void handleError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    /**
     * Puts the group name and id in the arguments under "group_name" and "group_id".
     */
    public static RecentStockFragment newInstance(int groupId, String groupName) {
        RecentStockFragment fragment = new RecentStockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Keeps up to 30 recycled rows of view type 0, so scrolling a long group reuses rows
        // instead of inflating new ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        stockAdapter = new OptStockAdapter(getActivity(), groupId);
        stockAdapter.setListMode(listMode);
        stockAdapter.setDataList(stockList);
        recyclerView.setAdapter(stockAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), recyclerView, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onEmptyClick() {
                RecyclerClickListener.ItemClickCallback.super.onEmptyClick();
            }

            @Override
            public void onDataRefresh() {
                requestGroupRefresh();
                stockAdapter.setDisplayMode(sortType);
                applySort();
            }

            @Override
            public void onItemClick(View view, int position) {
                // The tap position indexes stockList directly. OTC funds open the fund page
                // without the "isin=" prefix; other stocks open details with the ids of all
                // non-OTC stocks and the tapped id's index in that list.
                Stock stock = (Stock) stockList.get(position);
                if (stock.isOtcFundStock()) {
                    CommonWebViewActivity.start(mActivity, "",
                            HttpDomainPath.buildWebUrl(
                                    "/hqzx/market/fund.html#/detail/" + stock.getCode().toUpperCase()));
                } else {
                    ArrayList<String> stockIdList = new ArrayList<>();
                    for (Stock stock1 : (List<Stock>) stockList) {
                        if (!stock1.isOtcFundStock()) {
                            stockIdList.add(stock1.getId());
                        }
                    }
                    StockDetailActivity.startActivity(mActivity, stockIdList, stockIdList.indexOf(stock.getId()));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The position is stored before the guards so the menu handler can act on it; long
                // presses are ignored while a refresh is opening or a sort is active.
                selectedPosition = position;
                if (refreshLayout.getState().isOpening || sortOrder != 0) {
                    return;
                }
                // Refresh stays off while the menu is shown and onPopupDismiss turns it back on.
                refreshLayout.setEnableRefresh(false);
                if (stockPopupMenu == null) {
                    stockPopupMenu = new StockPopupMenu(getActivity(), this::onMenuItemSelected, true);
                    stockPopupMenu.setDismissListener(this::onPopupDismiss);
                }
                // Anchors on the stock name and lifts the popup above it: if dip2px(52) gives 156
                // px and the name view is 60 px tall, the y offset is -216.
                stockPopupMenu.showAsDropDown(view.findViewById(R.id.stock_name),
                        UIUtil.dip2px(21), -view.findViewById(R.id.stock_name).getHeight() - UIUtil.dip2px(52), 1);
            }

            private void onPopupDismiss(Object temp) {
                refreshLayout.setEnableRefresh(true);
            }

            private void onMenuItemSelected(int position) {
                // Only menu item 2 is handled: logged-in users get the group dialog (created once,
                // then reused) for the selected stock, others get a login prompt whose "next time"
                // choice does nothing.
                if (position == 2) {
                    if (SingleManager.getUserInfo().isLogin()) {
                        if (groupSelectDialog == null) {
                            groupSelectDialog = new GroupSelectDialog((RxAppCompatActivity) mActivity, null);
                        }
                        groupSelectDialog.setStock(stockAdapter.getStock(selectedPosition));
                    } else {
                        Tip.showBasicDialog(getActivity(), "", ResourceUtil.getStringFromTop(R.string.pls_login),
                                getActivity().getString(R.string.login), this::onLoginClick, getActivity().getString(R.string.next_time),
                                this::onNextTimeClick, true);
                    }
                }
            }

            private void onLoginClick() {
                LoginActivity.start(getActivity());
            }

            private void onNextTimeClick() {

            }

            @Override
            public void onSearchClick() {
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class).putExtra("group_id", groupId));
            }

            @Override
            public void dismissPopup() {
                if (stockPopupMenu != null) {
                    stockPopupMenu.dismiss();
                }
            }
        }));
        // The same emitter pattern as the realtime chain, with no throttle, so every push is
        // applied; it is disposed on DESTROY.
        Observable.<RealtimeStream>create(this::setStreamEmitter).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRealtimeUpdate, this::handleError);
    }

    @Override
    protected void loadData() {
        // Each result replaces stockList, sets the display mode, applies a non-zero sortOrder
        // directly to the sort, and only then hands the list to the adapter.
        Observable.create(this::loadStocks).compose(RxSchedulers.io_main()).compose(bindToLifecycle()).subscribe(new NextObserver<List<Stock>>() {
            @Override
            public void onNext(List<Stock> stocks) {
                stockList = stocks;
                stockAdapter.setDisplayMode(sortType);
                if (sortOrder != 0) {
                    OptSortUtil.sortStockByRankIndex(stockList, sortOrder, sortField);
                }
                stockAdapter.setDataList(stockList);
            }
        });
    }

    private void loadStocks(ObservableEmitter<List<Stock>> emitter) {
        List<Stock> list = SingleManager.getOptStockManager().getStocks(groupId);
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(list, OptSortUtil::sortByMarket);
        }
        emitter.onNext(list);
        emitter.onComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any AbstractTag on the bus reloads the list while the fragment is showing; the event
        // itself is not used beyond the non-null check, which throws on null.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, AbstractTag.class)
                .subscribe(new NextObserver<AbstractTag>() {
                    @Override
                    public void onNext(AbstractTag abstractTag) {
                        Objects.requireNonNull(abstractTag);
                        onEvent(null);
                    }

                    private void onEvent(AbstractTag abstractTag) {
                        if (isShowing()) {
                            loadData();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Re-registers the trade listener; in list mode 2 it also starts fetching stock icons. The
        // spinner is stopped after one second whether or not data arrived.
        SingleManager.getOptStockManager().setTradeListener(tradeListener, false);
        if (listMode == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        this.refreshLayout.postDelayed(this::finishRefreshing, 1000);
    }

    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onVisibleChange(boolean isShowing) {
        // Listening only while visible keeps hidden tabs from handling quote traffic; showing
        // again also reloads the list.
        if (isShowing) {
            loadData();
            SingleManager.getOptStockManager().setTradeListener(tradeListener, false);
        } else {
            SingleManager.getOptStockManager().clearTradeListener();
        }
    }

    private void refreshList() {
        // A sorted list is re-sorted through applySort; an unsorted one is redrawn in place.
        if (sortOrder != 0) {
            applySort();
        } else {
            stockAdapter.notifyDataSetChanged();
        }
    }

}
