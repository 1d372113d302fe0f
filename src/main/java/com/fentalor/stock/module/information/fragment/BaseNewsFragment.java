/*
 * Shows a pull-to-refresh list of news items and keeps the price change of each visible item's
 * related stock current. Setup wires the refresh and load-more gestures to refreshPage and
 * loadMorePage, and both end in requestPage. requestPage and loadCachedNews are empty hooks that
 * subclasses fill in. When scrolling stops, the visible range becomes one realtime quote
 * subscription per market. Incoming quotes are written into the matching news items off the main
 * thread, and the adapter is then redrawn on the main thread. A new subscription replaces the
 * previous one, so one is kept at a time.
 */
package com.fentalor.stock.module.information.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.base.BaseRecyclerFragment;
import com.fentalor.stock.module.information.adapter.NewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class BaseNewsFragment extends BaseRecyclerFragment {

    protected NewsAdapter adapter;

    protected InformationLoader loader;

    /**
     * Paging cursor holding the id of the last news item loaded; null means the next request
     * fetches the first page.
     */
    protected String lastNewsId;

    private Disposable quoteDisposable;

    protected LinearLayoutManager layoutManager;

    private int firstVisibleItem = 0;

    /**
     * Together with firstVisibleItem, holds the inclusive range last subscribed to. Starting at -1
     * makes the first idle scroll count as non-overlapping, so that scroll always subscribes.
     */
    protected int lastVisibleItem = -1;

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        stateLayout.setStateHeight(UIUtil.dip2px(200.0F));
        loader = new InformationLoader();
        stateLayout.setTimeoutText(R.string.fail_got_data);
        stateLayout.setErrorText(R.string.fail_got_data);
        stateLayout.setErrorSrc(R.drawable.ic_timeout_light);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMorePage();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshPage();
            }
        });
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The range is only recomputed once scrolling settles, so a fling does not open a
                // subscription for every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // No overlap with the previous visible range: watch the whole new range
                    if (firstVisibleItemPosition > lastVisibleItem || lastVisibleItemPosition < firstVisibleItem) {
                        lastVisibleItem = lastVisibleItemPosition;
                        firstVisibleItem = firstVisibleItemPosition;
                        watchVisibleQuotes(firstVisibleItemPosition, lastVisibleItemPosition + 1);
                        return;
                    }
                    // If the last position is unchanged, the range counts as no change and the
                    // existing subscription is kept. For example, a range of 0..5 that moves to
                    // 2..5 returns here.
                    if (lastVisibleItemPosition == lastVisibleItem) {
                        return;
                    }
                    // Overlapping ranges: watch the whole visible range, since the new subscription
                    // replaces the old one and rows still on screen must keep updating
                    watchVisibleQuotes(firstVisibleItemPosition, lastVisibleItemPosition + 1);
                    lastVisibleItem = lastVisibleItemPosition;
                    firstVisibleItem = firstVisibleItemPosition;
                }
            }
        });
        stateLayout.setOnReloadListener(this::onReload);
        // Runs after the adapter is attached, so a subclass can fill the list from cache before
        // any request.
        loadCachedNews();
    }

    /**
     * Subclasses issue the request for the page after lastNewsId here.
     */
    protected void requestPage() {

    }

    /**
     * Clearing the cursor first makes the request fetch the first page.
     */
    protected void refreshPage() {
        lastNewsId = null;
        requestPage();
    }

    protected void loadCachedNews() {

    }

    protected void loadMorePage() {
        requestPage();
    }

    /**
     * The end of the range is exclusive, so callers pass the last visible position plus one.
     * Positions past the adapter's item count are skipped. Only items that have at least one
     * related stock and are not OTC ETF stocks add their stock.
     */
    private void watchVisibleQuotes(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        List<Stock> stocks = new ArrayList();
        for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
            if (i >= adapter.getItemCount()) {
                continue;
            }
            NewsBean newsBean = adapter.getItemPosition(i);
            if (newsBean != null && newsBean.getRelationStocks() != null && !newsBean.getRelationStocks().isEmpty() && !newsBean.isOtcEtfStock()) {
                stocks.add(newsBean.getStock());
            }
        }
        if (stocks.isEmpty()) {
            return;
        }
        // Null stocks are dropped and the rest are split by market. A stock that matches none of
        // the three checks is not watched.
        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> hsStocks = new ArrayList<>();
        for (Stock stock : stocks) {
            if (stock == null) {
                continue;
            }
            if (stock.isUSStock()) {
                usStocks.add(stock);
            } else if (stock.isHKStock()) {
                hkStocks.add(stock);
            } else if (stock.isHSStock()) {
                hsStocks.add(stock);
            }
        }
        // Each non-empty market group gets its own stream, built with the user's quote permission
        // for that market.
        List<Observable<RealtimeStream>> streams = new ArrayList<>();
        if (!hkStocks.isEmpty()) {
            RealtimeStream quoteStream = QuoteManager.buildRealtimeStream(hkStocks, 1,
                    false, SingleManager.getUserInfo().getHKQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(quoteStream));
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream quoteStream = QuoteManager.buildRealtimeStream(usStocks, 1,
                    false, SingleManager.getUserInfo().getUSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(quoteStream));
        }
        if (!hsStocks.isEmpty()) {
            RealtimeStream quoteStream = QuoteManager.buildRealtimeStream(hsStocks, 1,
                    false, SingleManager.getUserInfo().getHSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(quoteStream));
        }
        // If nothing can be watched, the previous subscription stays active rather than being
        // cancelled.
        if (streams.isEmpty()) {
            return;
        }
        // Cancelling before resubscribing keeps a single live subscription, so rows that scrolled
        // away stop receiving updates.
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }
        // Merging with delayed errors lets one market's stream fail without cutting off the
        // others, and the chain ends at the fragment's STOP event. applyQuoteChanges runs before
        // the switch to the main thread, so the item data is updated upstream and only the redraw
        // happens on the main thread.
        quoteDisposable = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(BaseNewsFragment::hasQuoteInfos)
                .doOnNext(stream -> applyQuoteChanges(firstVisibleItemPosition, lastVisibleItemPosition, stream))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuoteUpdate, this::onQuoteError);
    }

    /**
     * Redraws the whole list because the changed rows are not tracked.
     */
    private void onQuoteUpdate(RealtimeStream stream) {
        adapter.notifyDataSetChanged();
    }

    private void onReload() {
        stateLayout.showLoadingView();
        refreshPage();
    }

    /**
     * Uses the range captured when the subscription was made, not the current one. For each quote,
     * every item in that range whose first related stock has the same id gets its change set to
     * the quote's roc times 100, truncated to an int. For example, a roc of 1.234 gives 123 and a
     * roc of -0.567 gives -56.
     */
    private void applyQuoteChanges(int firstVisibleItemPosition, int lastVisibleItemPosition,
                                   RealtimeStream stream) {
        List<QuoteInfo> quoteInfos = stream.getInfos();
        if (quoteInfos != null && quoteInfos.size() > 0) {
            for (QuoteInfo quoteInfo : stream.getInfos()) {
                for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                    if (i >= adapter.getItemCount()) {
                        continue;
                    }
                    NewsBean newsBean = adapter.getItemPosition(i);
                    if (newsBean == null || newsBean.getRelationStocks() == null ||
                            newsBean.getRelationStocks().size() <= 0) {
                        continue;
                    }
                    NewsBean.RelationStock relationStock = newsBean.getRelationStocks().get(0);
                    if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                        relationStock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100.0));
                    }
                }
            }
        }
    }

    private void onQuoteError(Throwable throwable) {
        YXLog.e(TAG, throwable.getLocalizedMessage());
    }

    /**
     * Drops streams with a null or empty info list before they reach applyQuoteChanges.
     */
    private static boolean hasQuoteInfos(RealtimeStream it) {
        return it.getInfos() != null && it.getInfos().size() > 0;
    }

}
