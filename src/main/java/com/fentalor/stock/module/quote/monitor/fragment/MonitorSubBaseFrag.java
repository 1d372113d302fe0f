/*
 * Base fragment for a monitor signal list. It pulls pages of SignalNotification from
 * MonitorLoader, merges them into signalList, which the adapter shows directly, and switches the
 * StateLayout between content, empty and error views. A repeating timer started by reload or
 * onReload polls the newest page with cursor (0, 0), while pull-up load more passes the tail
 * item's seqNum and unixTime as the cursor. Subclasses supply the tab index, initViews and
 * loadData, and the views and adapter exist only after initBaseView. The timer is cancelled on
 * pause, on stop, when the fragment turns invisible, or on a load error while nothing is shown.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.adapter.MonitorSignalAdapter;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.SignalListRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.SignalListResponse;
import com.fentalor.stock.module.quote.monitor.view.MonitorGroupSwitchView;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class MonitorSubBaseFrag extends BaseFragment implements OnRefreshLoadMoreListener, StateLayout.ReloadListener {
    /**
     * Built in initBaseView over signalList itself, so list edits followed by notifyDataSetChanged
     * update the screen.
     */
    private RecyclerView.Adapter adapter;

    protected MonitorGroupSwitchView switchView;
    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;
    /**
     * Sent as the request page size and used to detect the last page: a response shorter than this
     * turns off load more.
     */
    protected int pageSize = 20;

    protected int tabType;
    protected int marketType;

    protected List<MonitorItem> stocks;
    protected MonitorLoader loader = new MonitorLoader();
    protected StateLayout stateLayout;
    protected String market = "";
    /**
     * Subscription of the polling timer; it is replaced on each start and cancelled through
     * dispose().
     */
    private Disposable disposable;
    protected List<SignalNotification> signalList = new ArrayList<>();
    /**
     * Staging buffer: fetched items wait here until they can be joined to signalList, and it can
     * grow across several chained fetches before it is cleared.
     */
    protected List<SignalNotification> pendingList = new ArrayList<>();

    private void dispose() {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Account id of the data on screen; a successful response that arrives under a different id
     * wipes both lists first.
     */
    private long userId;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Hook for subclasses to show the list with another adapter; the list passed in is the live
     * signalList.
     */
    protected RecyclerView.Adapter createAdapter(@NonNull Context context, @NonNull List data) {
        return new MonitorSignalAdapter(context, data);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            market = getArguments().getString("market");
            // Derived from market as described in getMarketType.
            marketType = getMarketType();
            tabType = getTabIndex();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_sub_base;
    }

    public abstract int getTabIndex();

    /**
     * 拉取列表
     */
    protected void loadSignalList(long seqNum, long unixTime) {
        // Tabs 1 and 3 need a MonitorItem chosen in the switch view; until its tag holds one, no
        // request is sent.
        if ((getTabIndex() == 1 || getTabIndex() == 3) && !(switchView.getKeyTv().getTag() instanceof MonitorItem)) {
            return;
        }
        String code = "";
        if (getTabIndex() == 1 || getTabIndex() == 3) {
            MonitorItem item = (MonitorItem) switchView.getKeyTv().getTag();
            code = item.getIdentifier();
        }
        ArrayList list = null;
        // Tab 5 also sends the ids of the user's optional stocks.
        if (getTabIndex() == 5) {
            list = getOptStockIds();
        }
        // seqNum and unixTime form the cursor: 0, 0 asks for the newest page, and the tail item's
        // values ask for the page after it.
        loader.getSignalList(new SignalListRequestBody(getMarketType(), getTabIndex(), pageSize, seqNum, unixTime, code, list)).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Both indicators are stopped on every outcome so that neither spinner
                        // stays active.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showLoadError();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response != null && response.isSuccess()) {
                            if (SingleManager.getUserInfo() != null) {
                                if (userId != SingleManager.getUserInfo().getXUid()) {
                                    userId = SingleManager.getUserInfo().getXUid();
                                    signalList.clear();
                                    pendingList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            SignalListResponse data = (SignalListResponse) response.getData();
                            // With no data the current list is kept; load more is turned off only
                            // when something is already shown.
                            if (data == null) {
                                if (signalList.size() > 0) {
                                    refreshLayout.setNoMoreData(true);
                                }
                                return;
                            }
                            final List<SignalNotification> list = data.getList();
                            if (null == list || list.size() <= 0) {
                                showEmptyText(getResources().getString(R.string.no_relevant_data));
                            } else {
                                // New items go to pendingList first; the checks below decide
                                // whether they replace the list, are prepended or appended, or
                                // need another fetch.
                                pendingList.addAll(list);
                                if (signalList.size() <= 0) {
                                    signalList.addAll(pendingList);
                                    pendingList.clear();
                                    adapter.notifyDataSetChanged();
                                    showEmptyText(getResources().getString(R.string.no_relevant_data));

                                } else {
                                    // If the oldest fetched item falls on a different calendar day
                                    // than the newest shown one, the shown list is replaced
                                    // instead of merged.
                                    if (!TextUtils.equals(DateUtil.formatDateToStr(new Date(pendingList.get(pendingList.size() - 1).getUnixTime()), "yyyy-MM-dd"),
                                            DateUtil.formatDateToStr(new Date(signalList.get(0).getUnixTime()), "yyyy-MM-dd"))) {
                                        signalList.clear();
                                        signalList.addAll(pendingList);
                                        pendingList.clear();
                                        adapter.notifyDataSetChanged();
                                        showEmptyText(getResources().getString(R.string.no_relevant_data));
                                        return;
                                    }
                                    // Example: with a shown head of seq 100 and a fetch of [105,
                                    // 104, 103, 100, 99], headIndex is 3, so 105, 104 and 103 are
                                    // prepended after dropping any already shown.
                                    if (pendingList.contains(signalList.get(0))) {
                                        int headIndex = pendingList.indexOf(signalList.get(0));
                                        signalList.addAll(0, removeAlreadyShownOf(pendingList.subList(0, headIndex)));
                                        pendingList.clear();
                                        adapter.notifyDataSetChanged();
                                        showEmptyText(getResources().getString(R.string.no_relevant_data));
                                    } else {
                                        // The page stops before the shown head but is not older
                                        // than it, so the gap is filled by fetching again from the
                                        // page's last item while pendingList keeps growing. For
                                        // example, [120..101] followed by a page that holds 100
                                        // leads to everything above 100 being prepended.
                                        if (signalList.get(0).getSeqNum() != pendingList.get(pendingList.size() - 1).getSeqNum() &&
                                                signalList.get(0).getUnixTime() <= pendingList.get(pendingList.size() - 1).getUnixTime()) {
                                            loadSignalList(pendingList.get(pendingList.size() - 1).getSeqNum(), pendingList.get(pendingList.size() - 1).getUnixTime());
                                        } else if (signalList.get(signalList.size() - 1).getSeqNum() != pendingList.get(0).getSeqNum() &&
                                                signalList.get(signalList.size() - 1).getUnixTime() >= pendingList.get(0).getUnixTime()) {
                                            // Load-more case: the page starts at or before the
                                            // shown tail's time, so after duplicates are removed
                                            // it is appended at the end.
                                            signalList.addAll(removeAlreadyShownOf(pendingList));
                                            pendingList.clear();
                                            adapter.notifyDataSetChanged();
                                            showEmptyText(getResources().getString(R.string.no_relevant_data));
                                        }
                                    }


                                }
                            }
                            // An empty page or one shorter than pageSize marks the end of the data
                            // for load more.
                            if (null == list || list.size() < pageSize) {
                                refreshLayout.setNoMoreData(true);
                            }
                        } else {
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Removes through the iterator every element that signalList already contains by equals, and
     * returns the same list; on a subList view the removals also reach pendingList.
     */
    private List removeAlreadyShownOf(List list) {
        Iterator<SignalNotification> it = list.iterator();
        while (it.hasNext()) {
            SignalNotification next = it.next();
            if (signalList.contains(next)) {
                it.remove();
            }
        }
        return list;
    }

    public int getMarketType() {
        // Any market other than us, hk or hs, including the empty default, gives 3.
        int marketType = 3;
        switch (market) {
            case "us":
                marketType = 1;
                break;
            case "hk":
                marketType = 0;
                break;
            case "hs":
                marketType = 2;
                break;
        }
        return marketType;
    }

    /**
     * 开启实时刷新列表定时器
     */
    protected void startRefreshTimer() {
        // Cancels any running timer so that only one poll loop is active.
        dispose();
        // The first tick comes after a delay of 0, so loading starts at once, then repeats every
        // period from the global setting, in seconds; each tick fetches the newest page with
        // cursor 0, 0.
        Observable.interval(0, GlobalSettingManager.get().getMonitorOptStockFreq(), TimeUnit.SECONDS).subscribe(new NextObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                super.onNext(aLong);
                loadSignalList(0l, 0);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Keeps the subscription so that dispose() can stop the loop.
                disposable = d;
            }
        });
    }

    @Override
    protected void initBaseView(@NonNull View baseView) {
        super.initBaseView(baseView);
        switchView = baseView.findViewById(R.id.switch_view);
        recyclerView = baseView.findViewById(R.id.mRecyclerView);
        stateLayout = baseView.findViewById(R.id.layout_state);
        stateLayout.setStateStyle(StateLayout.StateStyle.LIGHT);
        refreshLayout = baseView.findViewById(R.id.refresh_layout);
        // initViews runs before the adapter is created, so subclass code there cannot use adapter.
        initViews();
        refreshLayout.setOnRefreshLoadMoreListener(this);
        refreshLayout.setEnableLoadMore(true);
        stateLayout.setOnReloadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = createAdapter(mActivity, signalList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        // Seeds userId so that the first response for the same account clears nothing.
        if (SingleManager.getUserInfo() != null) {
            userId = SingleManager.getUserInfo().getXUid();
        }
    }

    protected abstract void initViews();

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load more needs a tail item as its cursor; with an empty list no request is made.
        if (signalList.size() > 0) {
            loadSignalList(signalList.get(signalList.size() - 1).getSeqNum(), signalList.get(signalList.size() - 1).getUnixTime());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispose();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // When visible the subclass loads its data; when hidden, polling stops.
        if (isVisible) {
            loadData();
        } else {
            dispose();
        }
    }

    public abstract void loadData();

    /**
     * 更新推送
     */
    protected void updatePushSetting(boolean open, MonitorItem item, int marketType) {
        // The request carries one entry for the given item, with status 1 for on and 0 for off.
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        MonitorPushSettingRequestBody.PushSettingListBean item1 = new MonitorPushSettingRequestBody.PushSettingListBean();
        item1.setIdentifier(item.getIdentifier());
        item1.setStatus(open ? 1 : 0);
        list.add(item1);
        loader.postPushSetting(new MonitorPushSettingRequestBody(marketType, list)).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the switch is reset to the item's stored status, which only
                        // changes after a successful response.
                        switchView.setOpen(item.getStatus() == 1);
                        Tip.showErrorToast(getResources().getString(R.string.operation_fail));
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            item.setStatus(open ? 1 : 0);
                            if (open) {
                                Tip.showErrorToast(getResources().getString(R.string.monitor_push_open_success));
                            } else {
                                Tip.showErrorToast(getResources().getString(R.string.monitor_push_close_success));
                            }
                        } else {
                            switchView.setOpen(item.getStatus() == 1);
                            // Server code 808018 has its own message; any other code is shown
                            // inside the generic failure text.
                            if (response.getCode() == 808018) {
                                Tip.showErrorToast(getResources().getString(R.string.monitor_push_industry_limit));
                            } else {
                                Tip.showErrorToast(String.format(getResources().getString(R.string.operation_fail_whith_error_code), response.getCode()));
                            }
                        }
                    }
                });
    }

    public void refreshTabState() {
        market.hashCode();
        getTabIndex();
    }

    protected void showLoadError() {
        // When items are shown they stay visible; the error view appears and polling stops only
        // when the list is empty.
        if (signalList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showErrorView();
            dispose();
        }
    }

    @Override
    public void onReload() {
        // Retrying from the error view restarts the polling timer, whose first tick fetches
        // immediately.
        startRefreshTimer();
    }

    protected ArrayList getOptStockIds() {
        // Collects the id of each stock in the optional-stock manager's getStocks(0) list.
        List<Stock> stocks = SingleManager.getOptStockManager().getStocks(0);
        ArrayList ids = new ArrayList();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return ids;
    }

    protected void showEmptyText(String info) {
        if (signalList.size() > 0) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.setEmptyText(info);
            stateLayout.showEmptyView();
        }
    }

    public void reload() {
        // Clears the no-more-data flag left by an earlier short page before polling restarts.
        refreshLayout.setNoMoreData(false);
        startRefreshTimer();
    }
}
