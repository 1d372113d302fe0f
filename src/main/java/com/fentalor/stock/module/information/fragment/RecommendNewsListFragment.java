/*
 * Shows one recommendation category's news in a pull-to-refresh list. Pages of twenty are loaded
 * by category id; page one replaces the list and later pages are appended. When scrolling comes to
 * rest, the on-screen rows' first related stocks go to RecommendMainFragment.watchQuotes, and each
 * quote that arrives rewrites the matching rows' change and redraws that range. The category id
 * must be passed through newInstance, because initBaseView reads it from the arguments before the
 * first load.
 */
package com.fentalor.stock.module.information.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.adapter.RecommendNewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.bean.NewsItem;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of one recommendation category, paged by pull-up. When scrolling stops it watches the
 * quotes of the shown rows' stocks, as the recommend feed does, and redraws their change.
 */
public class RecommendNewsListFragment extends BaseFragment {

    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final int PAGE_SIZE = 20;

    private final RecommendNewsAdapter adapter = new RecommendNewsAdapter();
    private SmartRefreshLayout refreshLayout;
    private String categoryId;
    /**
     * The last page that loaded successfully. Load-more asks for page + 1, and a refresh asks for
     * 1 again.
     */
    private int page = 1;
    /**
     * The one live quote subscription, replaced each time the list settles on a new range.
     */
    private Disposable quoteDisposable;

    public static RecommendNewsListFragment newInstance(String categoryId) {
        RecommendNewsListFragment fragment = new RecommendNewsListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_news_list;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        categoryId = getArguments() == null ? null : getArguments().getString(KEY_CATEGORY_ID);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                    // The end is exclusive, so visible rows 3..7 become the range [3, 8).
                    watchQuotes(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition() + 1);
                }
            }
        });
        adapter.setOnItemClickListener((a, v, position) -> {
            NewsItem item = adapter.getItem(position);
            InfoDetailActivity.start(requireContext(), "", 1, item.getNewsId());
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(layout -> load(1));
        refreshLayout.setOnLoadMoreListener(layout -> load(page + 1));
        load(1);
    }

    private void load(int pageNo) {
        new InformationLoader().getRecommendCategoryNews(categoryId, pageNo, PAGE_SIZE)
                .compose(bindToLifecycle())
                .subscribe(response -> {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // On failure or an empty body both spinners stop but page is left as it was,
                    // so the next pull-up asks for the same page again.
                    if (!response.isSuccess() || response.getData() == null) {
                        return;
                    }
                    List<NewsItem> list = response.getData().getList();
                    page = pageNo;
                    // Page one replaces the list, even with null. Later pages append, and a null
                    // page adds nothing.
                    if (pageNo == 1) {
                        adapter.setList(list);
                    } else if (list != null) {
                        adapter.addData(list);
                    }
                    // A short page ends paging. With PAGE_SIZE 20, a page of 13 items turns
                    // load-more off, while a full 20 leaves it on.
                    refreshLayout.setNoMoreData(list == null || list.size() < PAGE_SIZE);
                }, e -> {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    YXLog.e(TAG, e);
                });
    }

    /** Watches the stocks of rows [start, end); each quote's change is redrawn in its rows. */
    private void watchQuotes(int start, int end) {
        List<Stock> stocks = new ArrayList<>();
        // Start is clamped to 0 because findFirstVisibleItemPosition returns -1 when no row is
        // shown, and the count bound keeps the range inside the adapter. Rows without a related
        // stock are skipped.
        for (int i = Math.max(start, 0); i < end && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getStock() != null) {
                stocks.add(adapter.getItem(i).getStock());
            }
        }
        Observable<RealtimeStream> quotes = RecommendMainFragment.watchQuotes(stocks);
        // With no stream to watch, the earlier subscription is left running.
        if (quotes == null) {
            return;
        }
        // Disposing the old stream first means only the newest range is watched.
        if (quoteDisposable != null) {
            quoteDisposable.dispose();
        }
        // The watch ends at onStop. Updates are delivered on the main thread because they change
        // adapter items and notify the adapter.
        quoteDisposable = quotes.compose(bindUntilEvent(FragmentEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> {
                    // Every quote is offered to every row in range; updateStockChg changes only
                    // the rows whose first related stock matches it.
                    for (QuoteInfo quote : stream.getInfos()) {
                        for (int i = start; i < end && i < adapter.getItemCount(); i++) {
                            adapter.getItem(i).updateStockChg(quote);
                        }
                    }
                    adapter.notifyStockChanged(start, end - start);
                }, e -> YXLog.e(TAG, e));
    }
}
