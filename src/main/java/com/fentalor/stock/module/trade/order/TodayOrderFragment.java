/*
 * Shows today's orders for one market in a list, with a state layout for loading, empty, timeout
 * and error. refreshData starts a query whose answer goes through onOrderResponse into bindOrders,
 * which turns each order into rows, splits them into active and inactive, sorts the active ones
 * and posts a TodayOrderEvent with the counts. Refreshes also come from the reload button, a
 * 15-second poll while the fragment is visible, asset-change events and each row's cancel and
 * modify actions. initBaseView must run before any refresh, since it creates the adapter and state
 * layout that the response path uses.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.utils.RecyclerStyler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import app.ui.event.AssetChangeEvent;
import app.ui.event.TodayOrderEvent;

import placeholder.OrderItem;
import placeholder.Sentinel;
import placeholder.StubMarker;

import market.MarketChangeListener;

public class TodayOrderFragment extends BaseFragment implements MarketChangeListener {
    /**
     * Subscriptions from refreshData; after each answer all but the latest query are disposed and
     * dropped, and onDestroy disposes what is still live.
     */
    private final ArrayList disposables = new ArrayList();
    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    private Disposable queryDisposable;
    private Disposable timerDisposable;
    /**
     * Set at the end of view setup so onMarketChanged only touches the adapter once it exists.
     */
    private boolean viewReady = false;

    /**
     * Market code used for queries and events; sz and sh are folded into hs by onMarketChanged.
     */
    private String market = "hk";

    private List activeOrders = new ArrayList();
    private List inactiveOrders = new ArrayList();
    /**
     * Name sort mode handed to the adapter: 0, 1 or -1, shown by the none, asc and desc icons.
     */
    private int sortState = 0;
    private ImageView sortIcon;

    public static TodayOrderFragment newInstance(String market) {
        TodayOrderFragment tradeOrderHelperFragment = new TodayOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        tradeOrderHelperFragment.setArguments(bundle);
        return tradeOrderHelperFragment;
    }

    /**
     * Rows already shown always win. Otherwise success=true means a successful load, so the empty view
     * shows. Socket timeouts and socket errors get the timeout view, and anything else the error
     * view.
     */
    private void updateStateView(boolean success, Throwable error) {
        if (orderAdapter.getItemCount() > 0) {
            stateLayout.showSuccessView();
        } else if (success) {
            stateLayout.showEmptyView();
        } else if ((error instanceof SocketTimeoutException) || (error instanceof SocketException)) {
            stateLayout.showTimeoutView();
        } else {
            stateLayout.showErrorView();
        }
    }

    /**
     * Keeps the latest query's entry, so a refresh started before this answer arrived is not cut
     * off; every other entry is disposed if still live and removed.
     */
    private void dispose() {
        Iterator it = disposables.iterator();
        while (it.hasNext()) {
            Disposable disposable = (Disposable) it.next();
            if (disposable != queryDisposable) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                it.remove();
            }
        }
    }

    private void disposeAll() {
        Iterator it = disposables.iterator();
        while (it.hasNext()) {
            Disposable disposable = (Disposable) it.next();
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                it.remove();
            }
        }
    }

    private void startPolling() {
        // The first tick comes 15 seconds after subscribing and then every 15 seconds, delivered
        // on the main thread where refreshData runs.
        Observable.interval(15L, 15L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver() {
            public void onIntervalTick(Long tick) {
                super.onNext(tick);
                TodayOrderFragment.this.refreshData();
            }

            @Override
            public void onNext(Object o) {
                onIntervalTick((Long) o);
            }

            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Kept so onVisibleChange can stop the poll when the fragment is hidden.
                timerDisposable = disposable;
            }
        });
    }

    /**
     * Picks the timeout or error view (rows already shown still win), then prunes older query
     * subscriptions.
     */
    private void onLoadError(Throwable error) {
        updateStateView(false, error);
        dispose();
    }

    private Unit refreshAfterCancel() {
        orderAdapter.clearSelection();
        refreshData();
        return null;
    }

    private static Unit emptyAction() {
        return null;
    }

    /**
     * After a modify, the host activity reloads its own orders when it implements TradeOrderHost,
     * and then this list refreshes.
     */
    private Unit refreshAfterModify() {
        Activity activity = mActivity;
        if (activity instanceof TradeOrderHost) {
            ((TradeOrderHost) activity).refreshOrders();
        }
        refreshData();
        return null;
    }

    /**
     * A null or empty list clears the adapter and both cached lists and posts zero counts.
     * Otherwise each order must build at least one row; only the first row gets the cancel and
     * modify actions and decides whether the order counts as cancellable. The posted count is
     * rows, not orders, so an order that builds three rows adds three.
     */
    private void bindOrders(List list) {
        if (list == null || list.isEmpty()) {
            orderAdapter.setItems(null);
            activeOrders = new ArrayList();
            inactiveOrders = new ArrayList();
            postOrderCount(0, 0);
            return;
        }
        List activeList = new ArrayList(list.size());
        List inactiveList = new ArrayList(list.size());
        int cancellableCount = 0;
        for (int i = 0; i < list.size(); i++) {
            TodayOrderListBean order = (TodayOrderListBean) list.get(i);
            List<OrderItem> orderItem = order.buildOrderItem((BaseActivity) mActivity);
            OrderItem first = orderItem.get(0);
            if (first.isCancellable()) {
                cancellableCount++;
            }
            // Cancelling clears the adapter selection and reloads; the second callback does
            // nothing.
            first.setCancelAction(order.buildCancelMarketAction(mActivity, list, () -> {
                refreshAfterCancel();
                return null;
            }, () -> emptyAction()));
            first.setModifyAction(order.buildModifyAction(mActivity, order.isSupportModify(), () -> refreshAfterModify()));
            if (order.isActive()) {
                activeList.addAll(orderItem);
            } else {
                inactiveList.addAll(orderItem);
            }
        }
        // Cached unsorted so toggleSort can rebuild the display without a new query.
        activeOrders = activeList;
        inactiveOrders = inactiveList;
        List displayList = buildDisplayList(activeList, inactiveList);
        orderAdapter.setItems(displayList);
        postOrderCount(activeList.size() + inactiveList.size(), cancellableCount);
    }

    /**
     * Skipped when the fragment is not attached, so a late answer after removal posts nothing.
     */
    private void postOrderCount(int count, int cancellableCount) {
        if (isAdded()) {
            SingleManager.getRxBus().post(new TodayOrderEvent(count, cancellableCount, market));
        }
    }

    private void onNameSortClick(View view) {
        toggleSort();
    }

    /**
     * Cycles 0 to 1 to -1 and back to 0, updating the icon each time. The list is rebuilt only
     * with at least two active rows, since fewer cannot change order; the new mode still applies
     * to the next load.
     */
    private void toggleSort() {
        if (sortState == 0) {
            sortState = 1;
            sortIcon.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortState == 1) {
            sortState = -1;
            sortIcon.setImageResource(R.drawable.ic_sort_desc);
        } else {
            sortState = 0;
            sortIcon.setImageResource(R.drawable.ic_sort_none);
        }
        if (activeOrders.size() < 2) {
            return;
        }
        List displayList = buildDisplayList(activeOrders, inactiveOrders);
        orderAdapter.updateItems(displayList, true);
    }

    /**
     * Scrolls only when the selected position lies below the last fully visible row: with rows 0
     * to 5 fully shown, selecting 8 scrolls and selecting 3 does not.
     */
    private void scrollIntoView(LinearLayoutManager linearLayoutManager, Integer num) {
        if (num.intValue() <= linearLayoutManager.findLastCompletelyVisibleItemPosition()) {
            return;
        }
        recyclerView.smoothScrollToPosition(num);
    }

    private Unit scrollOnPost(LinearLayoutManager linearLayoutManager, Integer num) {
        // Posting runs the check on a later pass of the main thread, after the adapter change has
        // had a chance to lay out.
        recyclerView.post(() -> scrollIntoView(linearLayoutManager, num));
        return null;
    }

    /**
     * Order is Sentinel (only when no active rows), the active rows sorted by sortState, then a
     * StubMarker and the inactive rows in load order; no active and two inactive rows give
     * Sentinel, StubMarker, row, row.
     */
    private List buildDisplayList(List activeOrders, List inactiveOrders) {
        List displayList = new ArrayList();
        if (activeOrders.isEmpty()) {
            displayList.add(new Sentinel());
        }
        displayList.addAll(orderAdapter.sortItems(activeOrders, sortState));
        if (!inactiveOrders.isEmpty()) {
            displayList.add(new StubMarker());
        }
        displayList.addAll(inactiveOrders);
        return displayList;
    }

    private void onOrderResponse(BaseResponse baseResponse) {
        if (baseResponse.isSuccess()) {
            bindOrders((List) baseResponse.getData());
            updateStateView(true, null);
        } else {
            // Code 107005 sets mIsMRerror, which makes every later refreshData return at once, and
            // disposes every live query subscription, so polling and events no longer start
            // queries.
            if (baseResponse.getCode() == 107005) {
                mIsMRerror = true;
                disposeAll();
            }
            updateStateView(false, null);
        }
        // Runs after either branch so older query subscriptions do not pile up.
        dispose();
    }

    private void onReload() {
        stateLayout.showLoadingView();
        refreshData();
    }

    private void bindReloadListener() {
        stateLayout.setOnReloadListener(() -> onReload());
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            market = arguments.getString("key_market", "hk");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_today_order;
    }

    @Override
    public void onMarketChanged(String newMarket) {
        // sz and sh both map to hs, so later queries use HS. The list is emptied but not reloaded
        // here, and the market is written back into the arguments so getBundleData restores it if
        // the fragment is recreated.
        if (TextUtils.equals(newMarket, "sz") || TextUtils.equals(newMarket, "sh")) {
            market = "hs";
        } else {
            market = newMarket;
        }
        if (viewReady) {
            orderAdapter.setItems(null);
        }
        if (getArguments() != null) {
            getArguments().putString("key_market", market);
        }
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.layout_state);
        TextView emptyTextView = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        emptyTextView.setText(R.string.not_order);
        ResUtils.setTopDrawableFromRes(mActivity, emptyTextView, R.drawable.ic_empty_deposit, UIUtil.dip2px(60.0f), UIUtil.dip2px(60.0f));
        sortIcon = view.findViewById(R.id.ivNameSort);
        View layoutNameSort = view.findViewById(R.id.layoutName);
        sortIcon.setVisibility(View.VISIBLE);
        layoutNameSort.setOnClickListener(v -> onNameSortClick(v));
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyler.applyStyle(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderListAdapter();
        // A selected row's position arrives here and is scrolled to if it sits below the visible
        // area.
        orderAdapter.setSelectionCallback(num -> {
            scrollOnPost(linearLayoutManager, (Integer) num);
            return null;
        });
        recyclerView.setAdapter(orderAdapter);
        bindReloadListener();
        viewReady = true;
        refreshData();
        // Asset changes reload the list only while the fragment is visible; the subscription is
        // tied to this fragment's lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver() {
            public void onEventReceived(AssetChangeEvent assetChangeEvent) {
                super.onNext(assetChangeEvent);
                if (TodayOrderFragment.this.isVisible()) {
                    TodayOrderFragment.this.refreshData();
                }
            }

            @Override
            public void onNext(Object o) {
                onEventReceived((AssetChangeEvent) o);
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        disposeAll();
    }

    public void onDestroyView() {
        super.onDestroyView();
        orderAdapter.setItems(null);
    }

    @Override
    public void refreshData() {
        if (mIsMRerror) {
            return;
        }
        // The market is upper-cased for the request, so hk becomes HK; the new subscription
        // becomes queryDisposable so the next prune keeps it.
        Disposable subscribe = TradeLoader.get().queryTodayOrderRecord(market.toUpperCase()).subscribe(baseResponse -> {
            onOrderResponse(baseResponse);
        }, th -> {
            onLoadError(th);
        });
        queryDisposable = subscribe;
        disposables.add(subscribe);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Showing refreshes at once and starts the poll; hiding stops only the poll, and a query
        // already running still delivers its answer.
        if (visible) {
            refreshData();
            startPolling();
        } else {
            Disposable disposable = timerDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }
}
