/*
 * Shows one watchlist group as a pull-to-refresh list and keeps it current from stored data, quote
 * callbacks and bus events. loadData reads the group's stocks from the opt-stock manager, sorts
 * them if needed and hands them to the adapter. Quote callbacks take two paths: null or
 * request-sourced streams redraw the whole list, while pushed RealtimeStreams go through the
 * emitter captured in initBaseView to an observable that rebinds single rows. Gestures are handled
 * in OptStockItemClickCallback, which shares this fragment's fields such as stockList,
 * selectedPosition and sortOrder and calls its private actions through the static invoke methods.
 * onVisibleChange and the quote callbacks use the views and adapter created in initBaseView.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import java.util.Objects;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NotificationBarUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import app.ui.event.AbstractTag;
import app.ui.event.GroupChangedEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Collections;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class OptStockFragment extends BaseOptStockFragment implements OnRefreshListener {
    private NotificationBar noticeBar;
    private OptionQuoteGuideView quoteGuideView;
    private View bottomLine;
    /**
     * Kept in a final field so that registerOptListener and unRegisterOptListener in
     * onVisibleChange receive the same object; a new lambda on each call would be a different
     * instance.
     */
    private final OnQuoteReceivedListener quoteListener=strm ->onQuoteReceived(strm);

    /**
     * 自选分组页面
     *
     * @param groupId   分组id
     * @param groupName 分组名称
     * @return 分组页面
     */
    public static OptStockFragment newInstance(int groupId, String groupName) {
        // The keys "group_id" and "group_name" are the same ones onSearchClick in
        // OptStockItemClickCallback puts on the search intent.
        OptStockFragment optStockFragment = new OptStockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putInt("group_id", groupId);
        optStockFragment.setArguments(bundle);
        return optStockFragment;
    }

    /**
     * OptStockItemClickCallback is a separate class and cannot call private methods, so each of
     * these static bridges forwards to one private action of the given fragment.
     */
    static void invokeRefreshNoticeBar(OptStockFragment fragment) {
        fragment.refreshNoticeBar();
    }

    static void invokeTrackWatchlistAccess(OptStockFragment fragment) {
        fragment.trackWatchlistAccess();
    }

    static void invokeMoveStockToTop(OptStockFragment fragment) {
        fragment.moveStockToTop();
    }

    static void invokeFetchUserData(OptStockFragment fragment, boolean isAuto) {
        fragment.fetchUserData(isAuto);
    }

    static void invokeConfirmDeleteStock(OptStockFragment fragment) {
        fragment.confirmDeleteStock();
    }

    @Override
    protected void initBaseView(View mView) {
        super.initBaseView(mView);
        //下拉刷新
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        quoteGuideView = mView.findViewById(R.id.v_account_guide);
        bottomLine = mView.findViewById(R.id.line_bottom);
        recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps up to 30 recycled rows of view type 0, so scrolling through a long group reuses
        // rows instead of inflating new ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        // Without an item animator, the frequent notifyItemChanged calls from pushed quotes rebind
        // rows in place and do not run a change animation each time.
        recyclerView.setItemAnimator(null);
        stockAdapter = new OptStockAdapter(getActivity(), groupId);
        stockAdapter.setListMode(listMode);
        stockAdapter.setDataList(stockList);
        recyclerView.setAdapter(stockAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), recyclerView, new OptStockItemClickCallback(this)));

        // The source only stores its emitter, and onQuoteReceived feeds pushed streams into it
        // later. Until this subscription runs, the emitter is null and pushes are dropped. Updates
        // are moved to the main thread before rows are touched, and the chain is disposed at
        // DESTROY.
        Observable.<RealtimeStream>create((subscriber) -> {
            this.setStockEmitter(subscriber);
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onRealtimeUpdate(stream), err -> onStreamError(err));


        noticeBar = mView.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.MarqueeListener() {
            @Override
            public void onClick(Object item, int newsOffset) {
                handleMarqueeItem((NotificationBar.MarqueeItem) item, newsOffset);
            }

            @Override
            public void onClose(Object item, int offset) {
                NotificationBarUtil.hideBar(this, item, offset);
            }

            public void handleMarqueeItem(NotificationBar.MarqueeItem marqueeItem, int newsOffset) {
                // 类型为 3 的通知点击后重新拉取用户信息
                if (marqueeItem.getType() == 3) {
                    OptStockFragment.invokeFetchUserData(OptStockFragment.this, true);
                }
            }
        });
    }

    private void onRealtimeUpdate(RealtimeStream stream) {
        // Rebinds the row of each info of the stream.
        for (QuoteInfo info : stream.getInfos()) {
            // Only the rows named in the push are rebound, unlike the full notifyDataSetChanged
            // that refreshList uses for request-sourced data.
            stockAdapter.notifyItemChanged(stockAdapter.getPositionById(info.getStock().getId()));
        }
    }

    private void onStreamError(Throwable error) {
        YXLog.e(TAG, error);
    }

    private void setStockEmitter(ObservableEmitter<RealtimeStream> emitter) {
        this.emitter = emitter;
    }

    private static void doNothing() {
    }

    private void refreshNoticeBar() {
        // The permission notice applies only to groups 0, 1, 2 and 6; for every other group the
        // bar is left unchanged.
        if (groupId != 0 && groupId != 1 && groupId != 2 && groupId != 6) {
            return;
        }
        boolean hkKickedOut = SingleManager.getUserInfo().isPermissionKickOut("hk");
        boolean usKickedOut = SingleManager.getUserInfo().isPermissionKickOut("us");
        boolean usopKickedOut = SingleManager.getUserInfo().isPermissionKickOut("usoption");
        boolean needAllTypeNotice10550 = (groupId == 0) && (hkKickedOut || usKickedOut || usopKickedOut);
        boolean needAllTypeNotice10551 = (groupId == 1) && (hkKickedOut);
        boolean needAllTypeNotice10552 = (groupId == 2) && (usKickedOut);
        boolean needAllTypeNotice10553 = (groupId == 6) && (usopKickedOut);
        // Bit value 2 of the extend status gates most cases. For example, in group 2 with US
        // permission kicked out, a status of 3 gives 3 & 2 = 2 and the notice shows, while a
        // status of 1 gives 0 and it does not. In group 1 an HK kick-out shows the notice whatever
        // the bit is.
        boolean hasMarketData = ((SingleManager.getUserInfo().getExtendStatus() & 2) == 2);
        boolean showNotice = (needAllTypeNotice10551) //
                || (needAllTypeNotice10552 && hasMarketData) //
                || (needAllTypeNotice10553 && hasMarketData) //
                || (needAllTypeNotice10550 && hasMarketData);
        UserUtil.updatePermissionTip(noticeBar,
                showNotice);

    }

    //显示权限询问
    private void fetchUserData(boolean isAuto) {
        // When user info arrives, onUserDataLoaded redraws the guide and starts a pull-to-refresh
        // after a 1000 ms delay, which ends up in onRefresh(RefreshLayout).
        UserUtil.loadUserInfoAggregation(mActivity, isAuto, bindToLifecycle(), this::onUserDataLoaded);
    }

    private void onUserDataLoaded(Object subscriber) {
        refreshGuideView();
        refreshLayout.autoRefresh(1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every AbstractTag event reloads the list while the page is showing. The payload is only
        // null-checked (a null event throws) and is never read.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AbstractTag.class).subscribe(new NextObserver() {
            @Override
            public void onNext(Object o) {
                Objects.requireNonNull(o);
                onTagEvent(null);
            }

            public void onTagEvent(AbstractTag tag) {
                if (isShowing()) {
                    loadData();
                }
            }
        });
        SingleManager.getRxBus().toAutoLifecycleObservable(this, GroupChangedEvent.class).subscribe(new NextObserver() {
            @Override
            public void onNext(Object o) {
                onGroupChanged((GroupChangedEvent) o);
            }

            public void onGroupChanged(GroupChangedEvent event) {
                if (isShowing()) {
                    // The source tag is matched by class name, so an event posted by any
                    // OptStockFragment, including another group's page, is skipped. The fragment
                    // that posts it has already reloaded in removeStockAndRefresh.
                    boolean fromSelf = OptStockFragment.class.getName().equals(event.getSourceTag());
                    if (!fromSelf) {
                        loadData();
                    }
                }
            }

        });

        // Kick-out flags and the extend status come from user info, so each user change recomputes
        // the notice bar on the main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {

                    @Override
                    public void onNext(Object o) {
                        onNext((UserManager.UserChangeEvent) o);
                    }

                    public void onNext(UserManager.UserChangeEvent event) {
                        OptStockFragment.invokeRefreshNoticeBar(OptStockFragment.this);
                    }
                });


    }

    /**
     * Emits the whole group once and then completes. Smart sort reorders by market in place on the
     * list that getStocks returned.
     */
    private void emitStocks(ObservableEmitter emitter) {
        List stocks = SingleManager.getOptStockManager().getStocks(groupId);
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, OptSortUtil::sortByMarket);
        }
        emitter.onNext(stocks);
        emitter.onComplete();
    }

    @Override
    protected void loadData() {

        // Runs emitStocks through RxSchedulers.io_main() and bindToLifecycle, so a result that
        // arrives after the lifecycle ends is dropped.
        Observable.create(s -> emitStocks(s)).compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(new NextObserver() {

                    @Override
                    public void onNext(Object o) {
                        onStocksLoaded((List) o);
                    }

                    public void onStocksLoaded(List stocks) {
                        // stockList is replaced, then rank-sorted in place when a sort is active,
                        // and that same list object is handed to the adapter, so later in-place
                        // edits also change what the adapter shows.
                        stockList = stocks;
                        stockAdapter.setDisplayMode(sortType);
                        if (sortOrder != 0) {//为0时代表不是排序模式
                            OptSortUtil.sortStockByRankIndex(stockList, sortOrder, sortField);
                        }
                        stockAdapter.setDataList(stockList);
                        //跟踪用户行为：打开自选列表
                        OptStockFragment.invokeTrackWatchlistAccess(OptStockFragment.this);
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Restarts the quote feed, and also icon loading in list mode 2. The spinner is closed
        // after a fixed 1 second rather than when new quotes arrive.
        SingleManager.getOptStockManager().startOptQuote(false);
        if (listMode == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        refreshLayout.postDelayed(() ->
                finishRefreshing(), 1000L);

        trackWatchlistAccess();
    }

    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onSkinChanged(boolean isDark) {
        refreshGuideView();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // While visible, the page loads its data and listens for quotes. When hidden, it stops the
        // guide marquee and unregisters, so a hidden page does not rebind rows.
        if (visible) {
            refreshGuideView();

            loadData();

            refreshNoticeBar();

            SingleManager.getOptStockManager().registerOptListener(quoteListener);
            UserUtil.queryBmpQuoteToken();
        } else {
            quoteGuideView.getMarquee().stopFlipping();
            SingleManager.getOptStockManager().unRegisterOptListener(quoteListener);
        }
    }

    private void refreshGuideView() {
        // The guide applies only to groups 0, 1, 2 and 6. The bottom line follows the guide's
        // visibility as it is after refresh(groupId).
        if (groupId < 3 || groupId == 6) {
            quoteGuideView.resetFlip();
            quoteGuideView.refresh(groupId);
            if (quoteGuideView.getVisibility() == View.VISIBLE) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }


    private void onQuoteReceived(DomainModelStream stream) {
        // Request results and null streams redraw the whole list, posted to the RecyclerView so
        // the work runs on the UI thread. Pushed non-realtime streams are ignored.
        if (stream == null || stream.isRequestSource()) {
            recyclerView.post(() -> refreshList());
        } else if (stream.isPushSource()) {
            if (stream instanceof RealtimeStream) {
                if (emitter != null) {
                    emitter.onNext((RealtimeStream) stream);
                }
            }
        }
    }

    private void refreshList() {
        // In sort mode the list is re-sorted, since new prices can change the order; otherwise a
        // plain redraw is enough.
        if (sortOrder != 0) {
            applySort();
        } else {
            stockAdapter.notifyDataSetChanged();
        }
    }


    //跟踪持有港股时对 watchlist 的访问
    private void trackWatchlistAccess() {
        // Tracks only when the feature flag is on and the list holds at least one HK stock. The
        // page name follows the group: 0 gives "Watchlist-ALL", 1 gives "Watchlist-HK", and any
        // other group, for example 6, gives "Watchlist-customise".
        if (SingleManager.getFeatureStrategy().isPayPreTimes()) {
            boolean isHk = false;
            for (Stock stock : (List<Stock>) stockList) {
                if (stock.isHKStock()) {
                    isHk = true;
                }
            }
            if (!isHk) return;
            String pageName;
            if (groupId == 0) {
                pageName = "Watchlist-ALL";
            } else if (groupId == 1) {
                pageName = "Watchlist-HK";
            } else {
                pageName = "Watchlist-customise";
            }
            QuoteAccessTracker.INSTANCE.track(pageName);
        }
    }

    //把分组中的第 selectedPosition 个标的移动到第1位
    private void moveStockToTop() {
        // Returns on an empty list or an out-of-range position; for example, position 3 in a
        // three-stock list does nothing.
        if (stockList.isEmpty() || selectedPosition < 0 || selectedPosition >= stockList.size()) {
            return;
        }
        Stock item = (Stock) stockList.remove(selectedPosition);

        Tip.showErrorToast(String.format(mActivity.getString(R.string.stock_toTop), item.getName()));

        stockList.add(0, item);
        // The reordered list is written back as the group's stored order. notifyDataSetChanged
        // then redraws the local order at once, while loadData reloads it from the manager.
        SingleManager.getOptStockManager().resetStocks(groupId, stockList);


        loadData();
        stockAdapter.notifyDataSetChanged();
    }

    //确定删除股票吗？
    private void confirmDeleteStock() {
        // Groups below 11 show the message about deleting from all groups, and the others show the
        // optional-stock message. Confirming calls removeStockAndRefresh, and cancelling does
        // nothing.
        Tip.showConfirmDialog(mActivity, ResourceUtil.getStringFromTop((groupId < 11) ?
                        R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock),
                this::removeStockAndRefresh, OptStockFragment::doNothing);
    }

    //从分组中移除selectedPosition 个股票
    private void removeStockAndRefresh() {
        // The stock is removed from the local list, then from the manager's group, and the list is
        // reloaded. The event tagged with this class name makes listening pages reload, except
        // OptStockFragment instances (see onCreate).
        Stock stock = (Stock) stockList.remove(selectedPosition);
        SingleManager.getOptStockManager().removeStock(groupId, stock);
        loadData();

        SingleManager.getRxBus().post(new GroupChangedEvent( OptStockFragment.class.getName()));
    }

    @Override
    public void onRefresh() {
        //跟踪用户行为：下拉刷新行情
        trackWatchlistAccess();
    }
}
