/*
 * Shows a ranked quote list for one market, fed by a live stream from the quote manager and paged
 * through a moving window of rows. initBaseView wires the list, the sortable title columns and a
 * scroll listener. Column changes, visibility, reload and scrolling all lead to subscribeRank,
 * which restarts the watch. Each emission passes checkResult and isCurrentPage, becomes QuoteBean
 * rows in buildItems and is drawn by showRankList, while stream errors go to onLoadError.
 * fromIndex, total and items are shared by the pipeline, the adapter and the scroll listener, and
 * quote permission 1 limits the list to 20 rows without polling or window moves.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.NewStockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickHelper;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ListedFragment extends BaseFragment implements LandTitleContainer.TitleStateListener, Refreshable {
    private NewStockRankAdapter adapter;
    private final int pageSizeAll = 30;
    private final int pageSizeLimited = 20;
    private String market;
    private int quotePermission;
    /**
     * Starts at 22, the same type column 0 selects, so the first subscription matches the initial
     * title state.
     */
    private int rankType = 22;
    private HVSRecyclerView recyclerView;
    private boolean reverseOrder = false;
    private SmartRefreshLayout refreshLayout;
    private TextView rocTextView;
    private StateLayout stateLayout;
    /**
     * First row of the requested window: written by the scroll listener, read when the stream is
     * built and when rows are placed in the adapter.
     */
    private volatile int fromIndex = 0;
    /**
     * Holds the rows of the last accepted emission and is replaced by a new list in buildItems,
     * not changed in place.
     */
    private ArrayList items = new ArrayList();
    /**
     * Row count reported by the stream, capped for permission 1; the adapter and scroll listener
     * use it as the list length.
     */
    private int total;
    private LandTitleContainer titleContainer;
    private Disposable watchDisposable;
    private TextView winningRateTextView;

    /**
     * Keeps only emissions that carry rank rows and whose start row equals the current fromIndex,
     * so a page requested for an older window is dropped; a dropped emission shows the empty view
     * only while no rows are loaded yet.
     */
    private boolean isCurrentPage(MultipleRankStream multipleRankStream) {
        if (multipleRankStream.getSingleRankInfo() != null && multipleRankStream.getSingleRank().getFrom() == this.fromIndex) {
            return true;
        }
        if (this.items.isEmpty()) {
            this.stateLayout.showEmptyView();
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listed;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        this.winningRateTextView = view.findViewById(R.id.winning_rate_tv);
        this.rocTextView = view.findViewById(R.id.grey_roc_tv);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false));
        this.recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(this.mActivity, R.drawable.line_divider), true));
        this.refreshLayout = view.findViewById(R.id.m_refreshLayout);
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setEnableLoadMore(true);
        this.stateLayout = view.findViewById(R.id.state_view);
        this.stateLayout.setOnReloadListener(() -> onReload());
        this.titleContainer = view.findViewById(R.id.title_container);
        this.titleContainer.setDoubleStatus(true);
        this.titleContainer.registerListener();
        this.titleContainer.reSetChildState(0, 1);
        this.titleContainer.setChangeListener(this);
        // The market comes from the host activity's "market" extra, and a missing or empty value
        // falls back to "hk".
        this.market = this.mActivity.getIntent().getStringExtra("market");
        if (TextUtils.isEmpty(this.market)) {
            this.market = "hk";
        }
        this.quotePermission = SingleManager.getUserInfo().getQuotePermission(this.market);
        // Permission levels below 1 are all stored as 0.
        if (this.quotePermission < 1) {
            this.quotePermission = 0;
        }
        this.adapter = new NewStockRankAdapter(this.mActivity, this.quotePermission, this.market);
        this.adapter.setOnItemClickListener(new ItemClickListener() {

            // Collects the stock ids of all loaded rows so the detail screen can page through
            // them, and passes the tapped position converted by toDataPosition; rows without a
            // stock are skipped, and if none have one only the tapped item is opened.
            @Override
            public boolean onItemClick(int position) {
                ArrayList arrayList = new ArrayList();
                Iterator it = ListedFragment.this.items.iterator();
                while (it.hasNext()) {
                    SecuID stock = ((QuoteBean) it.next()).quoteInfo.getStock();
                    if (stock != null) {
                        arrayList.add(stock.getId());
                    }
                }
                if (arrayList.isEmpty()) {
                    QuoteBean item = ListedFragment.this.adapter.getItem(position);
                    if (item != null) {
                        StockDetailActivity.startActivity(ListedFragment.this.mActivity, item.quoteInfo.getStock());
                    }
                } else {
                    StockDetailActivity.startActivity(ListedFragment.this.mActivity, arrayList, ListedFragment.this.adapter.toDataPosition(position));
                }
                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                return ItemClickHelper.onItemLongClick(this, position);
            }
        });
        this.adapter.setDataList(this.items);
        this.recyclerView.setAdapter(this.adapter);
        // Permissions 0, 2 and 3 page in windows of 30 rows; permission 1 uses 20 and is marked as
        // having no more data from the start; any other value gets no scroll listener.
        int permission = this.quotePermission;
        if (permission == 0) {
            addScrollListener(30);
        } else if (permission == 1) {
            addScrollListener(20);
            this.refreshLayout.setNoMoreData(true);
        } else if (permission == 2 || permission == 3) {
            addScrollListener(30);
        }
        updateMarketViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateMarketViews() {
        // The two columns only show for "hk".
        this.rocTextView.setVisibility(TextUtils.equals(this.market, "hk") ? View.VISIBLE : View.GONE);
        // Copies the ROC column's visibility so both columns always change together.
        this.winningRateTextView.setVisibility(this.rocTextView.getVisibility());
    }

    /**
     * Columns 0 to 8 each pick a rank type; any other column keeps the previous one. State 2 means
     * reversed order, which later sends sort flag 0 instead of 1. fromIndex is left as is, so the
     * new sort resumes at the current window.
     */
    @Override
    public void onStateChanged(int column, int state) {
        // Map the selected title column to its rank sort type
        switch (column) {
            case 0:
                this.rankType = 22;
                break;
            case 1:
                this.rankType = 23;
                break;
            case 2:
                this.rankType = 2;
                break;
            case 3:
                this.rankType = 27;
                break;
            case 4:
                this.rankType = 24;
                break;
            case 5:
                this.rankType = 25;
                break;
            case 6:
                this.rankType = 26;
                break;
            case 7:
                this.rankType = 29;
                break;
            case 8:
                this.rankType = 28;
                break;
        }
        this.reverseOrder = state == 2;
        subscribeRank();
    }

    /**
     * Starts the watch each time the page becomes visible and stops it when hidden, so no quotes
     * stream for a page that is off screen.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            subscribeRank();
        } else if (this.watchDisposable != null && !this.watchDisposable.isDisposed()) {
            this.watchDisposable.dispose();
        }
    }

    private void onReload() {
        this.stateLayout.showLoadingView();
        subscribeRank();
    }

    @Override
    public void refreshData() {
    }

    /**
     * Example: the stream reports 57 rows with permission 1, so total becomes 20; with any other
     * permission it stays 57. Each row is tagged with the rank code from the same emission.
     */
    private ArrayList buildItems(MultipleRankStream multipleRankStream) {
        this.total = multipleRankStream.getSingleRank().getTotal();
        if (this.quotePermission == 1 && this.total > 20) {
            this.total = 20;
        }
        this.items = new ArrayList();
        for (QuoteInfo quoteInfo : multipleRankStream.getSingleRankInfo()) {
            this.items.add(new QuoteBean(multipleRankStream.getSingleRank().getCode(), quoteInfo));
        }
        return this.items;
    }

    /**
     * A failed emission is logged and dropped without ending the stream. With no rows yet it shows
     * the timeout view when offline and the error view when online; with rows loaded only a toast
     * appears, and only when offline.
     */
    private boolean checkResult(MultipleRankStream multipleRankStream) {
        if (multipleRankStream.isSuccessed()) {
            if (this.mActivity instanceof ListLoadHost) {
                ((ListLoadHost) this.mActivity).finishRefresh();
            }
            return true;
        }
        YXLog.e(this.TAG, multipleRankStream.getError().toString());
        if (this.mActivity instanceof ListLoadHost) {
            ((ListLoadHost) this.mActivity).finishLoading();
        }
        if (this.items.isEmpty()) {
            if (!NetUtil.isNetWorkConnected(this.mActivity)) {
                this.stateLayout.showTimeoutView();
            } else {
                this.stateLayout.showErrorView();
            }
        } else if (!NetUtil.isNetWorkConnected(this.mActivity)) {
            Tip.showCopiedToast(R.string.network_error);
        }
        return false;
    }

    /**
     * Runs when the stream itself ends with an error; loaded rows stay on screen, otherwise the
     * state view follows the same online or offline split as checkResult.
     */
    private void onLoadError(Throwable throwable) {
        if (!this.items.isEmpty()) {
            this.stateLayout.showSuccessView();
        } else if (NetUtil.isNetWorkConnected(this.mActivity)) {
            this.stateLayout.showErrorView();
        } else {
            this.stateLayout.showTimeoutView();
        }
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(this.TAG, throwable.getLocalizedMessage());
        if (this.mActivity instanceof ListLoadHost) {
            ((ListLoadHost) this.mActivity).finishRefresh();
        }
    }

    /**
     * Uses items, the same list buildItems just returned, and gives the adapter fromIndex and
     * total so the rows land at their window offset within the full length.
     */
    private void showRankList(ArrayList<QuoteBean> arrayList) {
        this.adapter.setData(this.fromIndex, this.total, this.items);
        if (!this.items.isEmpty()) {
            this.stateLayout.showSuccessView();
        } else {
            this.stateLayout.showEmptyView();
        }
        if (this.mActivity instanceof ListLoadHost) {
            ((ListLoadHost) this.mActivity).finishLoading();
        }
    }

    private void addScrollListener(int pageSize) {
        this.recyclerView.addOnScrollListener(new OnQuoteListScrollListener(pageSize));
    }

    /**
     * Every trigger leads here, so only one watch is kept in watchDisposable at a time.
     */
    private void subscribeRank() {
        long delay;
        // A running subscription is cancelled first and the new one is started slightly later
        if (this.watchDisposable == null || this.watchDisposable.isDisposed()) {
            delay = 0;
        } else {
            this.watchDisposable.dispose();
            delay = 200;
        }
        // Example: permission 2, column 0, default order and fromIndex 15 request rank 22, sort
        // flag 1, rows from 15, 30 rows. Permission 1 requests 20 rows and passes refresh
        // frequency 0 to the watch.
        MultipleRankStream buildMultipleRankStream = QuoteManager.buildMultipleRankStream(this.market, "NEW_ALL", this.rankType, !this.reverseOrder ? 1 : 0, this.fromIndex, this.quotePermission == 1 ? 20 : 30, 0, this.quotePermission);
        // The watch ends on the fragment's pause event and its results are handled on the main
        // thread, where the views are touched.
        this.watchDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(buildMultipleRankStream, this.quotePermission == 1 ? 0 : GlobalSettingManager.get().getRankPallFreq()).delaySubscription(delay, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.PAUSE)).observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<MultipleRankStream>() {

            @Override
            public boolean test(MultipleRankStream multipleRankStream) {
                return ListedFragment.this.checkResult(multipleRankStream);
            }
        }).filter(new Predicate<MultipleRankStream>() {

            @Override
            public boolean test(MultipleRankStream multipleRankStream) {
                return ListedFragment.this.isCurrentPage(multipleRankStream);
            }
        }).map(new Function<MultipleRankStream, ArrayList<QuoteBean>>() {

            public ArrayList apply(MultipleRankStream multipleRankStream) {
                return ListedFragment.this.buildItems(multipleRankStream);
            }
        }).subscribe(new Consumer<ArrayList<QuoteBean>>() {

            public void accept(ArrayList<QuoteBean> arrayList) {
                ListedFragment.this.showRankList(arrayList);
            }
        }, new Consumer<Throwable>() {

            public void accept(Throwable throwable) {
                ListedFragment.this.onLoadError(throwable);
            }
        });
    }

    /**
     * Moves the requested window by 5 rows as the visible rows near its edges, keeping the loaded
     * rows around what is on screen.
     */
    public class OnQuoteListScrollListener extends RecyclerView.OnScrollListener {
        private int pageSize;

        public OnQuoteListScrollListener(int pageSize) {
            this.pageSize = pageSize;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int newFromIndex;
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentFrom = ListedFragment.this.fromIndex;
            int windowEnd = ListedFragment.this.fromIndex + this.pageSize;
            int findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Reaching the last row of the full list turns off further loading.
            if (findLastVisibleItemPosition >= ListedFragment.this.total - 1 && ListedFragment.this.total > 0) {
                ListedFragment.this.refreshLayout.setNoMoreData(true);
            }
            // When the whole list fits in one page the window never moves.
            if (ListedFragment.this.total > this.pageSize) {
                // Shift the requested window by 5 rows when scrolling close to either of its edges
                if (currentFrom > 0 && findFirstVisibleItemPosition - currentFrom <= 5 && dy < 0) {
                    // Example: pageSize 30 and fromIndex 10 give a window of 10 to 40; scrolling
                    // up with row 14 first visible moves it to 5, and scrolling down with row 36
                    // last visible moves it to 15. fromIndex starts at 0 and moves only in steps
                    // of 5, and the upward move needs fromIndex above 0, so it never goes below 0.
                    newFromIndex = currentFrom - 5;
                } else if (windowEnd - findLastVisibleItemPosition <= 5 && dy > 0) {
                    newFromIndex = currentFrom + 5;
                } else {
                    return;
                }
                if (ListedFragment.this.fromIndex != newFromIndex) {
                    ListedFragment.this.fromIndex = newFromIndex;
                    YXLog.e(ListedFragment.this.TAG, "first = " + ListedFragment.this.fromIndex + " 、dispFirst = " + findFirstVisibleItemPosition + " 、dispLast = " + findLastVisibleItemPosition);
                    // With permission 1 the new start row is stored but no new watch is started.
                    if (ListedFragment.this.quotePermission != 1) {
                        ListedFragment.this.subscribeRank();
                    }
                }
            }
        }
    }
}
