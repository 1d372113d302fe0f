/*
 * Provides a stock search screen. Typing in the key field sends a delayed quote-service search,
 * and its results fill one list. An empty field shows a second list built from the saved search
 * history plus fund, recommendation and multi-asset sections. The intent extras read in
 * initBaseData set searchType, the market filters and the watchlist group, and initBaseView and
 * every later search branch on them. Picking a stock either posts it over the Rx bus and closes
 * the screen (types 1 and 4) or opens the stock detail screen. A pick from the result list is also
 * moved to the front of the history, which is saved and re-rendered through refreshList.
 */
package com.fentalor.stock.module.quote.search;

import com.yx.basic.model.optstock.OptStockManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.AbstractBean;
import com.fentalor.stock.bean.CountHolder;
import com.fentalor.stock.bean.EmptyBean;
import com.fentalor.stock.bean.SectionTitleItem;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.fentalor.stock.module.quote.search.adpter.ETFAdapter;
import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.module.quote.search.view.StockFlowLayout;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StringUtilsKt;
import com.fentalor.stock.utils.WeixinOpener;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import event.FinishEvent;
import app.ui.event.StockHolder;

import history.SearchHistoryStore;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import app.stockui.OptStockHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements SearchAdapter.OnStockOptionListener so that result rows can toggle watchlist
 * membership through onStockOptionToggled.
 */
public class SearchActivity extends BaseActivity implements SearchAdapter.OnStockOptionListener {
    private RecyclerView fundRecyclerView;
    private int refreshCount;

    private ETFAdapter etfAdapter;
    private EditText keyEdit;
    private ImageView clearIcon;

    /**
     * Tags the fund section title so that onSectionMoreClick can tell it apart from the other
     * titles, which are built with a null type.
     */
    private final String fundKey = "fund";
    private RecyclerView searchResultRecyclerView;

    protected StateLayout stateLayout;
    private ViewGroup afterSearchLayout;
    private SearchAdapter searchAdapter;
    /**
     * Read from "key_search_type" and -1 when absent: 1 and 4 hand the picked stock back over the
     * Rx bus, 3 limits search and history to US stocks, and any other value runs the general
     * search.
     */
    private int searchType;
    private String searchMarket;
    /**
     * When non-empty, this list replaces searchMarket as the market filter in search and also
     * filters history for type 1.
     */
    private List searchMarkets;
    /**
     * Newest first, with no repeated stock ids, and capped at 50 entries by addToHistory.
     */
    private ArrayList historyStocks = new ArrayList();

    /**
     * Cleared and refilled in place by setSearchResults. onSearchResultClick and onEditorAction
     * read stocks from it by index.
     */
    private List searchStocks = new ArrayList();

    /**
     * Rebuilt from scratch on each refreshList. The class of each entry selects its layout and
     * binder through the slimAdapter registrations.
     */
    private List displayItems = new ArrayList();
    private SlimAdapter slimAdapter;
    private OptStockHelper optStockHelper;
    /**
     * Watchlist group that onStockOptionToggled adds to. groupName is shown in the added tip only
     * when this is above 10.
     */
    private int groupId;
    private String groupName;

    private FundHomePageResponse.NormalFundBean fundBean;
    private SearchRecommendResponse recommendResponse;
    private MultiFinanceResponse multiFinanceResponse;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden only when the touch lands outside both the focused
        // view and the clear icon, so a tap on the clear icon keeps it open. The event is always
        // passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                if (isShouldHideInput(clearIcon, event)) {
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStockOptionToggled(Stock stock) {
        // Removal goes through OptStockManager.GROUP_ALL, while adding uses the intent's groupId.
        // Only adding also records the stock in the search history.
        if (SingleManager.getOptStockManager().isOptStock(stock)) {
            SingleManager.getOptStockManager().removeStock(OptStockManager.GROUP_ALL, stock);
            optStockHelper.dismissTip();
            Tip.showErrorToast(getString(R.string.stock_remove));
        } else {
            SingleManager.getOptStockManager().addStock(groupId, stock);
            addToHistory(stock);
            // With the default groupId 0 the tip shows the "all" string. Only a groupId above 10
            // shows groupName.
            optStockHelper.showAddedTip(groupId > 10 ? groupName : ResourceUtil.getStringFromTop(R.string.all), stock);
        }
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // Missing extras fall back to -1 for the type and 0 for the group. Market and name extras
        // stay null.
        searchType = getIntent().getIntExtra("key_search_type", -1);
        searchMarket = getIntent().getStringExtra("key_search_market");
        searchMarkets = getIntent().getStringArrayListExtra("key_search_markets");
        groupId = getIntent().getIntExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");
    }


    @Override
    protected void initBaseView() {
        optStockHelper = new OptStockHelper(this, null);
        clearIcon = findViewById(R.id.search_clear_iv);
        // The clear icon doubles as an import button. It is hidden when OPTIONAL_IMPORT is off or
        // in US-only mode (type 3), and the text watcher below applies the same rule.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)) {
            clearIcon.setVisibility(View.GONE);
        }
        if (searchType == 3) {
            clearIcon.setVisibility(View.GONE);
        }
        clearIcon.setOnClickListener(this::onClearClick);
        View cancel = findViewById(R.id.search_cancel_tv);
        if (cancel != null) {
            cancel.setOnClickListener(this::onCancelClick);
        }
        keyEdit = findViewById(R.id.search_key_et);
        keyEdit.requestFocus();
        // Non-empty text starts a search and swaps the default list for the results layer. Empty
        // text cancels any pending search and swaps back. The icon's selected state tells
        // onClearClick which of its two roles is active.
        keyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.VISIBLE);
                    clearIcon.setSelected(true);
                    search(s.toString());
                    fundRecyclerView.setVisibility(View.GONE);
                    afterSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelPendingSearch();
                    if (searchType == 3 || !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)) {
                        clearIcon.setVisibility(View.GONE);
                    } else {
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                    clearIcon.setSelected(false);
                    fundRecyclerView.setVisibility(View.VISIBLE);
                    afterSearchLayout.setVisibility(View.GONE);
                }
            }
        });
        keyEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyEdit.setOnEditorActionListener(this::onEditorAction);

        fundRecyclerView = findViewById(R.id.layout_fund);
        fundRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each bean class is bound to a layout and a binder. The history and popular sections
        // share the flow layout but use different binders.
        slimAdapter = SlimAdapter.create()
                .register(R.layout.layout_search_flow, EmptyBean.class, this::bindHistorySection)
                .register(R.layout.layout_search_flow, AbstractBean.class, this::bindPopularSection)
                .register(R.layout.layout_item_title, SectionTitleItem.class, this::bindSectionTitle)
                .register(R.layout.layout_search_fund, FundHomePageResponse.NormalFundBean.DataBean.class, this::bindFundItem)
                .register(R.layout.layout_search_investment, SearchRecommendResponse.ListBean.ItemsBean.class, this::bindInvestmentItem)
                .register(R.layout.layout_search_multi_finance, MultiassetBean.class, this::bindMultiFinance)
                .register(R.layout.layout_search_empty, CountHolder.class, this::bindEmptyItem)
                .attachTo(fundRecyclerView);

        afterSearchLayout = findViewById(R.id.layout_after_search);
        stateLayout = findViewById(R.id.layout_state);
        // Starts on the success view, so the results area shows no empty state before the first
        // search finishes.
        stateLayout.showSuccessView();
        TextView emptyTextView = stateLayout.getEmptyTextView();
        emptyTextView.setText(R.string.search_empty);
        ResourceUtil.setTopDrawableFromRes(this, emptyTextView, R.drawable.ic_search_empty, DensityUtils.dp2px(120.0F), DensityUtils.dp2px(130.0F));
        searchResultRecyclerView = findViewById(R.id.recycler_view);
        searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchAdapter(this, searchStocks, this);
        searchAdapter.setSearchType(searchType);
        searchResultRecyclerView.setAdapter(searchAdapter);
        // The click passes data, but onSearchResultClick looks the stock up in searchStocks by
        // position.
        searchAdapter.setOnItemClickListener((position, data) -> onSearchResultClick(position, (Stock) data));
        etfAdapter = new ETFAdapter(null, this);
        // Fills the history list before the first render, so the default list is never shown
        // without the history section.
        loadInitialData();
        // Other screens can close this one by posting a FinishEvent that names SearchActivity. The
        // subscription ends automatically on DESTROY, and isThisActivityEvent drops events that
        // name other screens.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, FinishEvent.class, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchActivity::isThisActivityEvent)
                .subscribe(new NextObserver<FinishEvent>() {
                    @Override
                    public void onNext(FinishEvent activityEvent) {
                        finish();
                    }
                });
    }


    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // In mode 4 touches never hide the keyboard. Otherwise the method returns true when the
        // touch is outside the view's bounds in window coordinates, and the strict comparisons
        // count the edges as outside. Example: a view at left 0 and width 100 gives false for x=50
        // and true for x=100. A null view gives false.
        if (searchType == 4) {
            return false;
        }
        if (v != null) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the existing results when the screen comes back, so rows redraw from current
        // state. Nothing is done while there are no results.
        if (searchStocks != null && !searchStocks.isEmpty()) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    private void onClearClick(View view) {
        // The selected state is set by the text watcher only while there is text. Clearing the
        // text fires the watcher's empty branch. The unselected icon opens the picture import
        // screen instead.
        if (view.isSelected()) {
            keyEdit.setText(null);
        } else {
            PictureToLoadStockActivity.start(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_new;
    }

    private void cancelPendingSearch() {
        // The disposable is captured in onSubscribe. Disposing it during the 500 ms delay stops
        // the request from ever being sent.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    private void search(String keyword) {
        // Drops a keyword that no longer matches the field's text.
        if (!TextUtils.equals(keyword, keyEdit.getText().toString())) {
            return;
        }
        // onSuccess compares the response keyword against this value to discard stale responses.
        searchAdapter.setKeyword(keyword);
        cancelPendingSearch();
        // Resolves the market filter. A single market of sz, sh or hk widens to all three, and any
        // other single market is used as is. A non-empty searchMarkets list overrides both, and
        // "us" is then removed when OPTIONAL_US is off. Example: searchMarkets ["us","hk"] without
        // OPTIONAL_US gives {"hk"}.
        String[] markets = null;
        if (!TextUtils.isEmpty(searchMarket)) {
            if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
                markets = new String[]{"sz", "sh", "hk"};
            } else {
                markets = new String[]{searchMarket};
            }
        }
        if (searchMarkets != null && !searchMarkets.isEmpty()) {
            markets = (String[]) searchMarkets.toArray(new String[0]);
        }
        if (markets != null) {
            IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
            if (!strategy.isSupportFeature(Feature.OPTIONAL_US)) {
                markets = StringUtilsKt.removeStrings(markets, "us");
            }
        }
        StocksStream stream;
        // Type 1 uses type codes {1,2,6} when a single market was passed and {1,2,3,4,5}
        // otherwise. Type 3 fixes the market to "us" and the type to 1. Every other mode takes its
        // markets and excluded types from the feature strategy and passes 202 in its own array.
        if (searchType == 1) {
            int[] types;
            if (!TextUtils.isEmpty(searchMarket)) {
                types = new int[]{1, 2, 6};
            } else {
                types = new int[]{1, 2, 3, 4, 5};
            }
            stream = QuoteManager.buildStocksStream(keyword, 0, 50, markets, null, types);
        } else if (searchType == 3) {
            int[] types = new int[]{1};
            stream = QuoteManager.buildStocksStream(keyword, 0, 50, new String[]{"us"}, null, types);
        } else {
            IFeatureStrategy strategy = SingleManager.getFeatureStrategy();
            List<Integer> exclude = strategy.getExcludeType3();
            // Copies the strategy's Integer list into the int array the stream builder takes. An
            // empty list gives an empty array.
            int[] excludeTypes = new int[exclude.size()];
            for (int i = 0; i < exclude.size(); i++) {
                excludeTypes[i] = exclude.get(i);
            }
            List search = strategy.getSearchMarket();
            stream = QuoteManager.buildStocksStream(keyword, 0, 50,
                    (String[]) search.toArray(new String[search.size()]), null,
                    null, null, null, 0, null, new int[]{202}, excludeTypes);
        }
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            // Applied after all three branches, when ZHT is supported but CN is not.
            stream.setExcludeNotSHSC(1);
        }
        // Each keystroke cancels the previous subscription before making a new one. The 500 ms
        // delaySubscription therefore sends only the request for a keyword that stays unchanged
        // for half a second.
        QuoteModelHelper.getQuoteManager().requestStream(stream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleNextObserver<StocksStream>() {

                    @Override
                    public void onSuccess(StocksStream result) {
                        super.onSuccess(result);
                        if (result.isSuccessed()) {
                            // A response whose keyword differs from the adapter's current keyword
                            // is stale and shows as an empty result rather than replacing the
                            // list.
                            if (result.getKeyword().equals(searchAdapter.getKeyword()) && result.getStocks() != null) {
                                setSearchResults(result.getStocks());
                            } else {
                                setSearchResults(null);
                            }
                        } else {
                            setSearchResults(null);
                            // Error code 806000 still clears the list but shows no network toast.
                            if (result.getError() != null && result.getError().getErrorCode() != 806000) {
                                Tip.showCopiedToast(R.string.network_error_try_again);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // A thrown error only shows the toast. The previous results stay on
                        // screen.
                        Tip.showCopiedToast(R.string.network_error_try_again);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        searchDisposable = disposable;
                    }
                });
    }

    private Disposable searchDisposable;

    /**
     * A null list clears the results. The empty view is chosen from the adapter's item count after
     * the refresh.
     */
    private void setSearchResults(List stocks) {
        searchStocks.clear();
        if (stocks != null) {
            searchStocks.addAll(stocks);
        }
        searchAdapter.notifyDataSetChanged();
        if (searchAdapter.getItemCount() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    private boolean isExcludedMarket(Stock stock) {
        // With no searchMarkets list nothing is excluded. Otherwise any stock whose market is not
        // in the list is excluded.
        if (searchMarkets == null || searchMarkets.isEmpty()) {
            return false;
        }
        return !searchMarkets.contains(stock.getMarket());
    }

    private void loadInitialData() {
        // Filters the saved history for the current mode. Type 1 keeps stocks with getType1 from 1
        // to 5 that pass both market filters. Type 3 keeps US standard stocks. Other modes keep
        // everything. Filtered-out stocks never enter historyStocks, so a later saveHistory writes
        // back only the filtered list.
        List history = SearchHistoryStore.getInstance().getStocks();
        for (Object item : history) {
            Stock stock = (Stock) item;
            if (searchType == 1) {
                int type = stock.getType1();
                if (type < 1 || type > 5) {
                    continue;
                }
                if ((searchMarket != null && !matchesMarket(stock)) || isExcludedMarket(stock)) {
                    continue;
                }
            } else if (searchType == 3) {
                if (!stock.isUSStock() || !stock.isStandStock()) {
                    continue;
                }
            }
            historyStocks.add(stock);
        }
        refreshList();
    }

    private boolean matchesMarket(Stock stock) {
        // A market filter of sz, sh or hk accepts any HS or HK stock. For example, searchMarket
        // "sz" still keeps an HK stock. Any other filter needs an exact market match.
        if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
            return stock.isHSStock() || stock.isHKStock();
        }
        return stock.getMarket().equals(searchMarket);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key acts only when there is exactly one result. With zero or several results
        // it just hides the keyboard. The action is consumed either way.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (searchStocks.size() == 1) {
                Stock stock = (Stock) searchStocks.get(0);
                addToHistory(stock);
                if (searchType == 1 || searchType == 4) {
                    StockHolder holder = new StockHolder(stock);
                    holder.setSelected(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(holder);
                    finish();
                } else {
                    openStockDetail(stock);
                }
            }
            hideKeyboard(keyEdit);
            return true;
        }
        return false;
    }

    private void onFundClick(FundHomePageResponse.NormalFundBean.DataBean bean, View view) {
        // Throttled so that rapid taps open only one web page. The page is addressed by the fund's
        // id.
        if (ClickThrottle.isIntervalElapsed()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + bean.fundId));
        }
    }

    private static void onFoldToggleClick(StockFlowLayout layout, View view) {
        layout.foldFlow(!layout.isFold());
    }

    /**
     * Moves the stock to the front, matching on id. Removing an existing entry first means the cap
     * trims only for new stocks. Example: with 50 entries and a new stock, the oldest is dropped
     * and the size stays 50. With 50 entries and a repeated stock, the size drops to 49, so
     * nothing is trimmed.
     */
    private void addToHistory(Stock stock) {
        if (stock == null) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < historyStocks.size(); i++) {
            if (TextUtils.equals(stock.getId(), ((Stock) historyStocks.get(i)).getId())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            historyStocks.remove(pos);
        }
        if (historyStocks.size() >= 50) {
            historyStocks.remove(historyStocks.size() - 1);
        }
        historyStocks.add(0, stock);
        saveHistory();
        refreshList();
    }

    private void saveHistory() {
        SearchHistoryStore.getInstance().saveStocks(historyStocks);
    }

    /**
     * Writes the empty list to the store, so the history is also gone on the next launch.
     */
    private void onClearHistoryClick(View view) {
        historyStocks.clear();
        saveHistory();
        refreshList();
    }

    private void refreshList() {
        // Counts every rebuild.
        refreshCount++;
        displayItems.clear();
        // Builds the sections in a fixed order: history, fund, recommendations, then multi-asset.
        // If none has content, a single placeholder is shown, and its message depends on whether
        // the mode is US-only.
        if (!historyStocks.isEmpty()) {
            displayItems.add(new EmptyBean());
        }
        if (fundBean != null && Check.isNotEmpty(fundBean.data)) {
            // Only this title carries a "more" label and fundKey, which makes it the one title
            // that leads anywhere when tapped.
            displayItems.add(new SectionTitleItem(fundBean.masterTitle, null, ResourceUtil.getStringFromTop(R.string.more), fundKey));
            for (int i = 0; i < fundBean.data.size(); i++) {
                // Stores each fund's index so that bindFundItem can give the first fund the gold
                // icon.
                fundBean.data.get(i).position = i;
                displayItems.add(fundBean.data.get(i));
            }
        }
        if (recommendResponse != null && Check.isNotEmpty(recommendResponse.list)) {
            for (SearchRecommendResponse.ListBean listBean : recommendResponse.list) {
                if (Check.isNotEmpty(listBean.items)) {
                    // Lists with no items add neither a title nor rows.
                    displayItems.add(new SectionTitleItem(listBean.title, listBean.subTitle, null, null));
                    displayItems.addAll(listBean.items);
                }
            }
        }
        if (multiFinanceResponse != null && Check.isNotEmpty(multiFinanceResponse.multiasset)) {
            for (MultiassetBean bean : multiFinanceResponse.multiasset) {
                if (Check.isNotEmpty(bean.getBlocks())) {
                    // The shared ETF adapter keeps the column id of the last non-empty bean; each
                    // row's own adapter takes its bean's column id when bound.
                    etfAdapter.setColumnId(bean.getClomunId());
                    displayItems.add(new SectionTitleItem(bean.getColumnHeading(), bean.getColumnSubhead(), null, null));
                    displayItems.add(bean);
                }
            }
        }
        if (displayItems.isEmpty()) {
            if (searchType == 3) {
                displayItems.add(new CountHolder(R.string.search_option_empty));
            } else {
                displayItems.add(new CountHolder(R.string.search_history_empty));
            }
        }
        slimAdapter.updateData(displayItems);
    }


    /**
     * Throttled, and ignored while no results exist. The stock goes into history before routing,
     * so an OTC fund that opens its web page is still recorded.
     */
    private void onSearchResultClick(int position, Stock data) {
        if (!ClickThrottle.isIntervalElapsed()) {
            return;
        }
        if (searchStocks.isEmpty()) {
            return;
        }
        Stock stock = (Stock) searchStocks.get(position);
        addToHistory(stock);
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        if (searchType == 1 || searchType == 4) {
            StockHolder holder = new StockHolder(stock);
            // Marked as selected only when the caller passed a single market.
            holder.setSelected(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(holder);
            finish();
        } else {
            openStockDetail(stock);
        }
    }


    /**
     * Unlike a result click, this does not reorder the history.
     */
    private void onHistoryStockClick(Stock stock) {
        if (!ClickThrottle.isIntervalElapsed()) {
            return;
        }
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        if (searchType == 1 || searchType == 4) {
            StockHolder holder = new StockHolder(stock);
            holder.setSelected(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(holder);
            finish();
        } else {
            openStockDetail(stock);
        }
    }

    private void onPopularStockClick(Stock stock) {
        if (!ClickThrottle.isIntervalElapsed()) {
            return;
        }
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        if (searchType == 1 || searchType == 4) {
            StockHolder holder = new StockHolder(stock);
            holder.setSelected(!TextUtils.isEmpty(searchMarket));
            SingleManager.getRxBus().post(holder);
            finish();
        } else {
            openStockDetail(stock);
        }
    }

    private void openStockDetail(Stock stock) {
        // Posts a FinishEvent naming StockDetailActivity, the same mechanism this screen listens
        // for under its own name, then starts a new detail screen.
        SingleManager.getRxBus().post(new FinishEvent(StockDetailActivity.class.getName()));
        StockDetailActivity.startActivity(this, stock.getMarket(), stock.getCode());
    }

    private static boolean isThisActivityEvent(FinishEvent activityEvent) {
        return Objects.equals(activityEvent.getActivityName(), SearchActivity.class.getName());
    }

    private void bindHistorySection(EmptyBean info, IViewInjector injector) {
        // Rebuilt on each bind from historyStocks. The clear action empties the history, and the
        // more view toggles folding.
        StockFlowLayout layout = injector.findViewById(R.id.layout_stock_flow);
        layout.setTitle(ResourceUtil.getStringFromTop(R.string.search_history));
        layout.setCallBack(this::onHistoryStockClick);
        layout.getMoreV().setOnClickListener(v -> onFoldToggleClick(layout, v));
        layout.getClearV().setOnClickListener(this::onClearHistoryClick);
        layout.resetStocks(historyStocks);
    }

    void bindPopularSection(AbstractBean info, IViewInjector injector) {
        StockFlowLayout layout = injector.findViewById(R.id.layout_stock_flow);
        layout.showClear(false);
        layout.setTitle(ResourceUtil.getStringFromTop(R.string.popular_searches));
        layout.getMoreV().setOnClickListener(v -> onPopularFoldClick(layout, v));
        layout.setCallBack(this::onPopularStockClick);
        throw null;
    }

    private static void onPopularFoldClick(StockFlowLayout layout, View view) {
        layout.foldFlow(!layout.isFold());
    }

    private void bindSectionTitle(SectionTitleItem info, IViewInjector injector) {
        injector.text(R.id.tv_title, info.getTitle());
        injector.text(R.id.tv_sub_title, info.getSubTitle());
        // The subtitle and the "more" label are hidden when empty. Every title gets a click
        // listener, but onSectionMoreClick acts only for the fund title.
        injector.visibility(R.id.tv_sub_title, Check.isEmpty(info.getSubTitle()) ? View.GONE : View.VISIBLE);
        injector.text(R.id.tv_more, info.getMoreText());
        injector.visibility(R.id.tv_more, Check.isEmpty(info.getMoreText()) ? View.GONE : View.VISIBLE);
        injector.itemView().setOnClickListener(v -> onSectionMoreClick(info, v));
    }

    private void onSectionMoreClick(SectionTitleItem info, View view) {
        // Requires the fund tag and an elapsed throttle interval, then opens the fund screen
        // through a goto URI.
        if (TextUtils.equals(fundKey, info.getType()) && ClickThrottle.isIntervalElapsed()) {
            SingleManager.getGotoNativeTools().startActivity(this, "fentaLor-goto://main_fund");
        }
    }

    private void bindFundItem(FundHomePageResponse.NormalFundBean.DataBean bean, IViewInjector injector) {
        // Position 0, set in refreshList, gets the gold icon and every later fund the silver one.
        injector.image(R.id.iv_logo, bean.position == 0 ? R.drawable.ic_fund_gold : R.drawable.ic_fund_silver);
        injector.text(R.id.tv_title, bean.title);
        injector.text(R.id.tv_profit, bean.getProfit());
        injector.textColor(R.id.tv_profit, bean.getProfitColor());
        injector.text(R.id.tv_desc, bean.getTypeDesc());
        injector.text(R.id.tv_profit_type, bean.apyTypeName);
        injector.itemView().setOnClickListener(v -> onFundClick(bean, v));
    }

    private void bindInvestmentItem(SearchRecommendResponse.ListBean.ItemsBean bean, IViewInjector injector) {
        // Falls back to the default multi-asset icon when the bean's icon cannot be loaded.
        ImageLoader.loadWithError(this, bean.icon, R.drawable.icon_multi_default, (ImageView) injector.findViewById(R.id.iv_logo));
        injector.text(R.id.tv_name, bean.title);
        injector.text(R.id.tv_desc, bean.subTitle);
        injector.itemView().setOnClickListener(v -> onRecommendClick(bean, v));
    }

    private void bindMultiFinance(MultiassetBean bean, IViewInjector injector) {
        RecyclerView recyclerView = injector.findViewById(R.id.recycler_view);
        // The layout manager is replaced on every bind. The adapter is reused once created, and
        // its column id and blocks are refreshed from the bean.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each row keeps its own adapter, created only once, since re-setting an adapter on every
        // bind would reset the horizontal list.
        if (!(recyclerView.getAdapter() instanceof ETFAdapter)) {
            recyclerView.setAdapter(new ETFAdapter(null, this));
        }
        ETFAdapter rowAdapter = (ETFAdapter) recyclerView.getAdapter();
        rowAdapter.setColumnId(bean.getClomunId());
        rowAdapter.setBlocks(bean.getBlocks());
    }

    private static void onRecommendClick(SearchRecommendResponse.ListBean.ItemsBean bean, View view) {
        // Throttled. The jump type and URL are passed to WeixinOpener with the current top
        // activity rather than this screen.
        if (ClickThrottle.isIntervalElapsed()) {
            WeixinOpener.showBanner(BaseApplication.getTopActivity(), bean.jumpType, bean.jumpUrl);
        }
    }

    private void bindEmptyItem(CountHolder data, IViewInjector injector) {
        // CountHolder carries a string resource id, which getCount returns and which is resolved
        // here.
        injector.text(R.id.tv_empty, getString(data.getCount()));
        ResourceUtil.setTopDrawableFromRes(this, (TextView) injector.findViewById(R.id.tv_empty), R.drawable.ic_search_empty, DensityUtils.dp2px(120.0F), DensityUtils.dp2px(130.0F));
    }
}
