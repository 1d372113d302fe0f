/*
 * Shows the US market tab as one RecyclerView: index carousel, shortcut entrances, hot ETF cards,
 * and industry, star, overview, all-stocks and concept sections. Becoming visible builds the
 * header once, then starts the hot-ETF request, a periodic rank watch and realtime and trend
 * watches for the index page. Hiding or stopping clears all of them. Rank results fill groupedData
 * by section tag, and rebuildDisplayList flattens that map into displayList, which the adapter,
 * decoration and span lookup all read. Star and concept rows get cached trend charts after each
 * rank update, and repaints are skipped while realtimeEnabled is false.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.DefaultMarketBean;
import com.fentalor.stock.bean.market.IndexPageItem;
import com.fentalor.stock.bean.market.IndexQuoteBean;
import com.fentalor.stock.bean.market.MarketOverviewItem;
import com.fentalor.stock.bean.market.MarketTab;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.bean.market.QuoteEntryBean;
import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.bean.market.HotEtfBean;
import com.fentalor.stock.bean.market.TaggedBean;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapterSelector;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.CollectionUtil;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.RecyclerStyler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.TradeUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import format.QuoteFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import rank.RankUtil;

import router.AppRouter;

import binding.ViewClicks;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import kotlin.Unit;

/**
 * 美股行情
 */
public class USMarketFragment extends BaseFragment implements OnRefreshListener, TrendView.TrendListener {

    /**
     * Flattened rows bound to the adapter. The same instance is handed to MarketDecoration and
     * read by the span lookup, so it is always cleared and refilled in place, never replaced.
     */
    private List displayList = new ArrayList<>();
    /**
     * Section tag to rows; each list starts with its header item (a MarketTab, or allMarketItem
     * for US_ALL), followed by data rows. onRankLoaded fills it on the main thread, which
     * rebuilds the list from it. Insertion order is kept.
     */
    private Map<String, List<TaggedBean>> groupedData = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Index page first, then entrance page, both added once by initEntrances; both list-building
     * paths copy this list to the top of displayList.
     */
    private List headerList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private View rootView;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Single header bean for the US_ALL section; onRankLoaded re-adds this same instance rather
     * than a new one, so the filter row always binds the same object.
     */
    private DefaultMarketBean allMarketItem = new DefaultMarketBean("US_ALL", "us");
    private MarketTopAdapterSelector topSelector;
    private RankIndexPopup rankPopup;
    /**
     * Handle to the current rank watch only, so refreshRankData can cancel it without clearing the
     * other subscriptions held in compositeDisposable.
     */
    private Disposable quoteDisposable;
    private SlimAdapter adapter;
    /**
     * Trend charts keyed by market code plus stock code, e.g. marketCode "us" and codeText "ABC"
     * give "usABC". Soft references let the runtime drop a chart under memory pressure, after
     * which isTrendExpired reports it stale and it is fetched again.
     */
    private Map<String, SoftReference<TrendData>> trendCache = new HashMap<>();
    /**
     * Sent in the US_ALL rank request as 1 when true and 0 when false; set to true whenever the
     * filter choice changes.
     */
    private boolean needRefresh = true;
    /**
     * True only while the list is idle and the rank popup is closed; every repaint path checks it
     * before notifying the adapter.
     */
    private boolean realtimeEnabled = true;
    private IndexPageItem indexPage;
    /**
     * Guards initEntrances so the header and section lists are built only on the first visible
     * call.
     */
    private boolean entrancesInitialized = false;
    private ModuleEntrancePage entrancePage;
    private MarketOverviewItem overviewItem;
    private NotificationBar noticeBar;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    /**
     * Clears every running subscription first, so repeated calls from visibility changes or
     * pull-to-refresh never stack watches. indexPage is read here, so initEntrances must have run
     * before. The rank watch can start twice: here, and again from onHotEtfLoaded, which cancels
     * the first and restarts it with the ETF codes included.
     */
    public void refreshData() {
        dispose();
        int permission = SingleManager.getUserInfo().getUSQuotePermission();
        loadHotEtf();
        refreshRankData();
        subscribeQuotes(permission, indexPage.getCodes(), false);
    }

    /**
     * Collects star and concept rows whose chart is missing or stale and asks for all of them in
     * one time-sharing request, delivered on the main thread.
     */
    public void subscribeTrendForStocks() {
        Set<Stock> stocksToLoad = new HashSet<>();
        for (TaggedBean item : groupedData.get("STAR_ALL")) {
            if (item instanceof QuoteBean) {
                QuoteBean quoteBean = (QuoteBean) item;
                if (isTrendExpired(quoteBean.marketCode + quoteBean.codeText)) {
                    stocksToLoad.add(Stock.newStock(quoteBean.marketCode, quoteBean.codeText));
                }
            }
        }
        // 概念板块
        for (TaggedBean item : groupedData.get("CONCEPT_ALL")) {
            if (item instanceof QuoteBean) {
                QuoteBean quoteBean = (QuoteBean) item;
                if (isTrendExpired(quoteBean.marketCode + quoteBean.codeText)) {
                    stocksToLoad.add(Stock.newStock(quoteBean.marketCode, quoteBean.codeText));
                }
            }
        }
        // No request when every chart is fresh; the Set also merges a stock that appears in both
        // sections into a single entry.
        if (!stocksToLoad.isEmpty()) {
            compositeDisposable.add(QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleTimeSharingStream(stocksToLoad, 1,
                            SingleManager.getUserInfo().getQuotePermission("us")))
                    .filter(stream -> stream.isSuccessed())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stream -> onTrendDataLoaded(stream)));
        }
    }

    /**
     * Stale when no entry exists, when the soft reference was cleared, or when
     * TimedTrendRef.isExpired reports the entry older than 60000 ms (one minute). The cast holds
     * because onTrendDataLoaded stores only TimedTrendRef values.
     */
    private boolean isTrendExpired(String key) {
        TimedTrendRef ref = (TimedTrendRef) trendCache.get(key);
        return ref == null || ref.get() == null || ref.isExpired(60000L);
    }

    /**
     * Stores each result as a TimedTrendRef so isTrendExpired can later judge its age, then
     * rebinds the list unless it is scrolling; if skipped, the new charts appear on the next
     * rebind.
     */
    private void onTrendDataLoaded(MultipleTimeSharingStream stream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            trendCache.put(entry.getKey(), new TimedTrendRef(
                    TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if (realtimeEnabled) {
            adapter.updateData(displayList);
        }
    }


    @Override
    public void onLongPressing(int action, TimeSharingData data) {
        // Action 1 disables pull-to-refresh and freezes layout so the chart gesture is not stolen;
        // any other action re-enables both.
        refreshLayout.setEnableRefresh(action != 1);
        try {
            // suppressLayout can throw IllegalStateException, which is only logged so the gesture
            // callback never crashes the screen.
            recyclerView.suppressLayout(action == 1);
        } catch (IllegalStateException ex) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + ex.toString());
        }
    }

    /**
     * Empty hook run last on each visible change.
     */
    public void onVisibleHook() {
    }


    /**
     * Rebuilds displayList in a fixed order: headers, industry, star, overview (once created),
     * all-stocks, concept, with the ETF group inserted at index 1. Runs on the main thread after
     * onRankLoaded has refilled groupedData.
     */
    public void rebuildDisplayList() {
        int oldSize = displayList.size();
        displayList.clear();
        displayList.addAll(headerList);

        displayList.addAll(groupedData.get("INDUSTRY_ALL"));

        displayList.addAll(groupedData.get("STAR_ALL"));

        if (overviewItem != null) {
            displayList.add(overviewItem);
        }

        displayList.addAll(groupedData.get("US_ALL"));
        displayList.addAll(groupedData.get("CONCEPT_ALL"));

        // Places ETF cards between the index page and the entrance page. Example: headers [index,
        // entrance] and an ETF group [title, etf1, etf2, etf3] put the entrance page at position
        // 5. Before the first ETF response the group is empty and nothing is inserted.
        displayList.addAll(1, groupedData.get("HOTETFSECOND_EBK001"));
        // A changed size means rows were added or removed, so only a full refresh keeps positions
        // right; an equal size is treated as the same layout with new values.
        if (displayList.size() != oldSize) {
            adapter.notifyDataSetChanged();
        } else if (realtimeEnabled && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // 列表空闲时才刷新
            // The range starts at 1; position 0, the index page, is repainted separately by the
            // realtime and trend callbacks.
            adapter.notifyItemRangeChanged(1, displayList.size() - 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first inflated view on later calls, so the list, adapters and scroll position
        // survive the fragment's view being recreated.
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return rootView;
        }
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // initEntrances must precede refreshData, which reads indexPage set up there.
        if (visible) {
            initEntrances();
            refreshData();
            updateNoticeBar();
            onVisibleHook();
        } else {
            // Stops all quote and rank traffic while the tab is hidden.
            dispose();
        }
    }

    @Override
    protected void initBaseView(View rootView) {
        this.rootView = rootView;
        rootView.findViewById(R.id.powered_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.powered_tv).setVisibility(View.VISIBLE);
        topSelector = new MarketTopAdapterSelector(mActivity);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerStyler.applyStyle(recyclerView);
        recyclerView.addItemDecoration(new MarketDecoration(displayList));
        // Three columns: industry rows (QuoteTagBean) take one span each, so three sit side by
        // side; every other row takes the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The size check keeps the lookup from reading past the list; such positions get
                // the full width.
                if (position < displayList.size()
                        && displayList.get(position) instanceof QuoteTagBean) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The row layout is picked by the class of each displayList element, e.g. MarketTab
        // headers use the section title layout while DefaultMarketBean, the US_ALL header, uses
        // the filter grid layout.
        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPageItem.class, this::bindIndex)
                .register(R.layout.layout_market_entrance2, ModuleEntrancePage.class, this::bindEntranceList)
                .register(R.layout.item_us_market_overview, MarketOverviewItem.class, this::bindOverview)
                .register(R.layout.market_title_view, MarketTab.class, this::bindSectionTitle)
                .register(R.layout.market_month_stock_item, QuoteEntryBean.class, this::bindMonthPlanStock)
                .register(R.layout.market_all_stock_filter, DefaultMarketBean.class, this::bindStockFilter)
                .register(R.layout.hot_panel_item, QuoteTagBean.class, this::bindHotPanel)
                .register(R.layout.hot_etf_item, HotEtfBean.class, this::bindEtfWrapper)
                .register(R.layout.market_stock_item, QuoteBean.class, this::bindStockItem)
                .register(R.layout.market_all_stock_item, IndexQuoteBean.class, this::bindAllStockItem)
                .attachTo(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any non-idle state (dragging or settling) pauses repaints; returning to idle
                // resumes them.
                realtimeEnabled = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        noticeBar = rootView.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.OnMarqueeListener<NotificationBar.MarqueeItem>() {
            @Override
            public void onClick(NotificationBar.MarqueeItem item, int position) {
                // Only notice items of type 3 react: they reload the user info and then
                // pull-to-refresh.
                if (item.getType() == 3) {
                    requestUserRefresh(true);

                }
            }
        });
        // Re-evaluates the notice bar whenever the user changes; the subscription is tied to this
        // fragment's lifecycle by the bus.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent event) {
                        updateNoticeBar();
                    }
                });

    }

    /**
     * Shows the permission tip only when the user lost US market or US index quote permission and
     * bit 2 of extendStatus is set. Example: extendStatus 6 (binary 110) sets the bit; 4 (binary
     * 100) does not.
     */
    private void updateNoticeBar() {
        boolean isNeedShow = SingleManager.getUserInfo().isPermissionKickOut("us")
                || SingleManager.getUserInfo().isUsIndexPermissionKickOut();
        boolean isTransitionCountry = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        UserUtil.updatePermissionTip(noticeBar, isNeedShow && isTransitionCountry);
    }

    /**
     * Reloads user info, then starts the refresh animation, which calls onRefresh and so
     * refreshData.
     */
    private void requestUserRefresh(boolean tip) {
        UserUtil.loadUserInfoAggregation(mActivity, tip, bindToLifecycle(), result -> autoRefresh(result));
    }

    private void autoRefresh(Object result) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout page) {
        // The spinner is closed at once rather than after data arrives; refreshData then restarts
        // all loads.
        getActivity().runOnUiThread(() -> page.finishRefresh());
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    /**
     * clear() disposes the current subscriptions but leaves the composite usable; dispose() would
     * make every later add be disposed immediately.
     */
    private void dispose() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    /**
     * Package-level static bridges so helper observers in this package, such as
     * TitleClickObserver, can reach private members.
     */
    static void openRankList(USMarketFragment fragment, MarketTab tab, int sortType, boolean sortAsc) {
        fragment.openStockRankList(tab, sortType, sortAsc);
    }

    static MarketTopAdapterSelector getTopSelector(USMarketFragment fragment) {
        return fragment.topSelector;
    }

    static boolean isNeedRefresh(USMarketFragment fragment) {
        return fragment.needRefresh;
    }

    /**
     * Opens the full rank list for a section, passing market, sort settings, and the tab's tag and
     * title as extras.
     */
    private void openStockRankList(MarketTab tab, int sortType, boolean sortAsc) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "us").putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", sortAsc)
                .putExtra("platecode", tab.getTag()).putExtra("title", tab.getTitle());
        mActivity.startActivity(intent);
    }

    /**
     * Builds the header rows and the section lists once, each section list starting with its
     * header bean; the ETF list starts empty until a response arrives.
     */
    private void initEntrances() {
        if (!entrancesInitialized) {
            entrancesInitialized = true;
            indexPage = new IndexPageItem("us");
            headerList.add(indexPage);
            List<ModuleEntranceItem> moduleEntranceItems = new ArrayList<>(4);
            // Between two and five entrances result: range and pre/after are always added, option,
            // IPO and stock picker depend on feature checks.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_OPTIONAL)) {
                moduleEntranceItems.add(new ModuleEntranceItem(ResUtils.getStringFromTop(R.string.product_option),
                        "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://option_search", this::onOptionClick,
                        R.drawable.icon_option));
            }
            moduleEntranceItems.add(new ModuleEntranceItem(ResUtils.getStringFromTop(R.string.range_roc),
                    "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=us", this::onRangeRankClick,
                    R.drawable.ic_range_roc));
            moduleEntranceItems.add(new ModuleEntranceItem(ResUtils.getStringFromTop(R.string.pre_after_rank),
                    "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://pre_after_rank", this::onPreAfterClick,
                    R.drawable.ic_pre_after));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_ENTRANCE)) {
                moduleEntranceItems.add(new ModuleEntranceItem(ResUtils.getStringFromTop(R.string.op_ipo_buy),
                        "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", this::onIpoClick,
                        R.drawable.ipo));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.SMARTPICKS_STOCKSCREENER,
                    Feature.OPTIONAL_US)) {
                moduleEntranceItems.add(new ModuleEntranceItem(ResUtils.getStringFromTop(R.string.stock_picker_title),
                        "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=us",
                        view -> onStockPickerClick("fentaLor-goto://stock_screener?market=us", view), R.drawable.icon_stock_picker));
            }
            entrancePage = new ModuleEntrancePage(moduleEntranceItems);
            headerList.add(entrancePage);
            // Insertion order here is the iteration order of groupedData, since it wraps a
            // LinkedHashMap.
            groupedData.put("INDUSTRY_ALL", new ArrayList<>());
            groupedData.get("INDUSTRY_ALL").add(new MarketTab("INDUSTRY_ALL", "us"));
            groupedData.put("STAR_ALL", new ArrayList<>());
            groupedData.get("STAR_ALL").add(new MarketTab("STAR_ALL", "us"));
            // ETF
            groupedData.put("HOTETFSECOND_EBK001", new ArrayList<>());
            // 股票
            groupedData.put("US_ALL", new ArrayList<>());
            groupedData.get("US_ALL").add(allMarketItem);
            // 概念板块
            groupedData.put("CONCEPT_ALL", new ArrayList<>());
            groupedData.get("CONCEPT_ALL").add(new MarketTab("CONCEPT_ALL", "us"));

            // The first list has only headers, industry, concept and all-stocks; star, ETF and
            // overview rows appear once rebuildDisplayList runs after rank data.
            displayList.addAll(headerList);
            // 行业板块
            displayList.addAll(groupedData.get("INDUSTRY_ALL"));
            // 概念板块
            displayList.addAll(groupedData.get("CONCEPT_ALL"));
            // 股票
            displayList.addAll(groupedData.get("US_ALL"));
            adapter.updateData(displayList);
        }
    }

    /**
     * Not logged in opens login. When UserUtil.needTwoFactorAuth() returns false it opens the
     * trade page, and only when it returns true does the screener link open.
     */
    private void onStockPickerClick(String url, View view) {
        if (!SingleManager.getUserInfo().isLogin()) {
            mActivity.startActivity(LoginActivity.createIntent(mActivity));
            return;
        }
        if (!UserUtil.needTwoFactorAuth()) {
            AppRouter.navigate(mActivity, "fentaLor-goto://main_trade");
            return;
        }
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, url, false);
    }

    private void onIpoClick(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", true);
    }


    private void onOptionClick(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://option_search", true);
    }

    private void onRangeRankClick(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=us", false);
    }

    private void onPreAfterClick(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://pre_after_rank", false);
    }

    private void onEntranceClick(ModuleEntranceItem entrance, View view) {
        entrance.getClickListener().onClick(view);
    }

    /**
     * 重绑
     */
    private void bindEntranceList(ModuleEntrancePage entrancePage, IViewInjector injector) {
        // Builds the five-column grid and its adapter on the first bind only; later binds just
        // push the entrance list into the existing adapter.
        RecyclerView recycler = injector.findViewById(R.id.market_entrance_rv);
        if (recycler.getAdapter() == null) {
            recycler.setLayoutManager(new GridLayoutManager(mActivity, 5));
            SlimAdapter.create()
                    .register(R.layout.item_entrance_hk, ModuleEntranceItem.class, (item, itemInjector) -> bindEntranceItem(item, itemInjector))
                    .attachTo(recycler)
                    .updateData(entrancePage.getEntranceItemList());
        }
        ((SlimAdapter) recycler.getAdapter()).updateData(entrancePage.getEntranceItemList());
    }

    private void bindEntranceItem(ModuleEntranceItem entrance, IViewInjector injector) {
        ImageLoader.loadBoxedResource(mActivity, entrance.getIconResId(), (ImageView) injector.findViewById(R.id.iv_entrance));
        injector.text(R.id.tv_entrance, entrance.getModuleName());
        injector.clicked(R.id.container, v -> onEntranceClick(entrance, v));
    }



    /**
     * Binds the index carousel: permission banner, page indicator and a horizontal list of three
     * cards per page.
     */
    private void bindIndex(IndexPageItem indexPage, IViewInjector injector) {
        // Bit 2 of extendStatus, the same flag updateNoticeBar and updateIndicator test.
        boolean hasOpenUSIndexQuotePermission = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        boolean t = SingleManager.getUserInfo().isLogin() && !hasOpenUSIndexQuotePermission;
        // The declaration banner shows only for a logged-in user without that flag; logged-out
        // users see no banner.
        if (t) {
            injector.text(R.id.btn_tv, ResUtils.getStringFromTop(R.string.quote_declare));
            injector.text(R.id.tip_tv, ResUtils.getStringFromTop(R.string.quote_declare_tips));
            injector.visible(R.id.no_permission_layout);
            injector.clicked(R.id.btn_tv, (v) -> {
                onOpenAccountClick(injector, v);
            });
        } else {
            injector.gone(R.id.no_permission_layout);
        }
        updateIndicator(injector, indexPage);
        RecyclerView recyclerView = injector.findViewById(R.id.recycler_view);
        // Width per card is the screen minus 8dp, split by three, and the list width is rounded
        // down to three whole cards. Example: 1080 px screen at density 3 gives (1080 - 24) / 3 =
        // 352, list width 1056.
        int itemWidth = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(8)) / 3;
        recyclerView.getLayoutParams().width = itemWidth * 3;
        // Snap helper, click listener and adapter are attached once; later binds only refresh the
        // cards.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            new MarketTopPageSnapHelper().attach(recyclerView, position -> onPageChanged(indexPage, injector, position));
            new IndexItemClickListener(mActivity, integer -> {
                onIndexItemClick(indexPage, integer);
            }).setRecyclerView(recyclerView);
            MarketTopAdapter adapter = new MarketTopAdapter(mActivity, indexPage);
            recyclerView.setAdapter(adapter);
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(3 * indexPage.getPageIndex(), 0);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void onOpenAccountClick(IViewInjector injector, View v) {
        // Opens the quote statement screen and handles its result through onPermissionResult.
        UsQuoteStatementActivity.launchForResult(requireContext(), (activity, requestCode, resultCode, data) -> {
            onPermissionResult(injector, activity, requestCode, resultCode, data);
        });
    }

    private void onPermissionResult(IViewInjector injector, BaseActivity activity,
                                    int requestCode, int resultCode, Intent data) {
        // Hides the banner whatever the result code is, then reloads user info, which refreshes
        // the screen.
        injector.gone(R.id.no_permission_layout);
        requestUserRefresh(true);
    }

    /**
     * Records the snapped page on the item so the indicator and later rebinds use it.
     */
    private void onPageChanged(IndexPageItem pageItem, IViewInjector injector,
                               Integer position) {
        pageItem.setPageIndex(position);
        updateIndicator(injector, pageItem);

    }

    private void onIndexItemClick(IndexPageItem indexPage, Integer integer) {
        // Passes the ids of all index entries plus the tapped position, so the detail screen can
        // page through every index.
        StockDetailActivity.startActivity(mActivity,
                CollectionUtil.mapList(indexPage.getEntries(), USMarketFragment::extractStockId),
                integer);
    }

    private static String extractStockId(IndexPageItem.PageEntry entry) {
        return entry.getId();
    }

    /**
     * Redraws one dot per page of three cards, shown only with highest US index permission 2 and
     * the extendStatus flag; the selected dot compares against the fragment's indexPage field.
     */
    private void updateIndicator(IViewInjector injector, IndexPageItem indexPage) {
        LinearLayout container = injector.findViewById(R.id.container_indicator);
        container.removeAllViews();
        int permission = SingleManager.getUserInfo().getHighestUSIndexQuotePermission();
        boolean hasOpenUSIndexQuotePermission = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        if (permission == 2 && hasOpenUSIndexQuotePermission) {
            container.setVisibility(View.VISIBLE);
            int pageCount = indexPage.getPageCount(3);
            for (int index = 0; index < pageCount; ++index) {
                View child = new View(mActivity);
                child.setBackgroundResource(R.drawable.indicator_topic_bg);
                child.setSelected(index == this.indexPage.getPageIndex());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        UIUtil.dip2px(3));
                params.setMargins(UIUtil.dip2px(2.5f), 0, UIUtil.dip2px(2.5f), 0);
                // Selected dot is 12dp wide, others 6dp, all 3dp tall with 2.5dp side margins.
                params.width = UIUtil.dip2px(index == this.indexPage.getPageIndex() ? 12f : 6f);
                child.setLayoutParams(params);
                container.addView(child);
            }
        } else {
            container.setVisibility(View.GONE);
            // Without permission the indicator is hidden and the page index is reset to 0, so the
            // carousel reopens at the first page.
            this.indexPage.setPageIndex(0);
        }
    }

    private void bindOverview(MarketOverviewItem overview, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, overview.getFallCount());
        injector.text(R.id.rise_count_tv, overview.getRiseCount());
        injector.text(R.id.time_tv, overview.getUpdateTime());
        MarketOverviewView overviewView = injector.findViewById(R.id.market_overview);
        // The overview view draws the distribution items itself; counts and time are plain text.
        overviewView.updateData(overview.getOverviewItems());
    }

    private void bindAllStockItem(IndexQuoteBean quoteBean, IViewInjector injector) {
        // Quote level 0 shows the delay badge; any other level hides it.
        injector.visibility(R.id.tv_delay, quoteBean.getQuoteLevel() == 0 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, quoteBean.stockName)
                .text(R.id.tv_code, quoteBean.codeText + "." + quoteBean.marketCode.toUpperCase())
                .text(R.id.tv_now, quoteBean.priceText)
                .visibility(R.id.tv_second, topSelector.getSelectedIndex() <= 0 ? View.GONE : View.VISIBLE)
                .text(R.id.tv_second, topSelector.getSelectedIndex() <= 0 ? "" : quoteBean.rocText)
                .text(R.id.tv_index, RankUtil.getRankText(quoteBean, topSelector.getSelectedPlate()))
                .textColor(R.id.tv_now, quoteBean.changeColor)
                .textColor(R.id.tv_second, quoteBean.changeColor)
                .textColor(R.id.tv_index, RankUtil.getRankColor(quoteBean, topSelector.getSelectedPlate()));

        // Click handling is shared with the HK screen and receives groupedData along with the row.
        HKMarketFragment.bindStockClick(injector.itemView(), quoteBean, groupedData);
    }

    private void bindStockItem(QuoteBean quoteBean, IViewInjector injector) {
        // Chart key matches subscribeTrendForStocks; a null chart means not loaded yet or
        // collected, and the next rank update requests it again.
        SoftReference<TrendData> trendRef = trendCache.get(quoteBean.marketCode + quoteBean.codeText);
        TrendData trendData = trendRef != null ? trendRef.get() : null;
        TrendView chartView = injector.findViewById(R.id.v_trend);
        chartView.setData(trendData);
        injector.visibility(R.id.tv_delay, quoteBean.getQuoteLevel() == 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, quoteBean.stockName)
                .text(R.id.tv_code, quoteBean.codeText + "." + quoteBean.marketCode.toUpperCase())
                .text(R.id.tv_now, quoteBean.priceText)
                .text(R.id.tv_roc, quoteBean.rocText)
                .textColor(R.id.tv_now, quoteBean.changeColor)
                .textColor(R.id.tv_roc, quoteBean.changeColor);
        HKMarketFragment.bindStockClick(injector.itemView(), quoteBean, groupedData);
    }

    private void bindSectionTitle(MarketTab item, IViewInjector injector) {
        TextView titleView = injector.findViewById(R.id.tv_title);
        titleView.setText(item.getTitle());
        // Only the MONTHPLAN_ALL title gets the 30dp icon; other titles pass null.
        Drawable rightDrawable =
                TextUtils.equals(item.getTag(), "MONTHPLAN_ALL") ?
                        ResUtils.getTopDrawable(R.drawable.monthly_payment) : null;
        ResUtils.setRightDrawable(mActivity, titleView, rightDrawable, UIUtil.dip2px(30), UIUtil.dip2px(30));
        // The month header row shows only for MONTHPLAN_ALL with at least one data row after its
        // title bean.
        injector.findViewById(R.id.month_title).setVisibility((TextUtils.equals(item.getTag(), "MONTHPLAN_ALL")
                && groupedData.get("MONTHPLAN_ALL").size() > 1) ? View.VISIBLE : View.GONE);
        // Every bind subscribes a new click stream; throttleFirst keeps only the first click in
        // each 500 ms window.
        ViewClicks.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new TitleClickObserver(this, item));
    }

    private void bindMonthPlanStock(QuoteEntryBean quoteBean, IViewInjector injector) {
        injector.visibility(R.id.tv_delay, quoteBean.getQuoteLevel() == 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, quoteBean.stockName)
                .text(R.id.tv_code, quoteBean.codeText + "." + quoteBean.marketCode.toUpperCase())
                .text(R.id.tv_now, quoteBean.priceText)
                .text(R.id.tv_dividend_yield, quoteBean.dividendYield)
                .text(R.id.tv_range_low, quoteBean.extraText)
                .text(R.id.tv_range_high, quoteBean.detailText);
        //设置标志位
        ConstraintLayout.LayoutParams waterMark = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.iv_index).getLayoutParams();
        // ConstraintLayout bias places the marker and price along the range track, 0 at the left
        // end and 1 at the right, e.g. 0.5 centres them.
        waterMark.horizontalBias = quoteBean.weekRangeRatio;
        injector.findViewById(R.id.iv_index).setLayoutParams(waterMark);
        ConstraintLayout.LayoutParams now = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.tv_now).getLayoutParams();
        now.horizontalBias = quoteBean.weekRangeRatio;
        injector.findViewById(R.id.tv_now).setLayoutParams(now);

        // Two click targets: the stock area opens the stock, and the rest of the row opens the
        // month plan page.
        HKMarketFragment.bindStockClick(injector.findViewById(R.id.layout_stock), quoteBean, groupedData);
        injector.itemView().setOnClickListener(v -> onMonthPlanClick(quoteBean, v));
    }


    private void onMonthPlanClick(QuoteEntryBean quoteBean, View v) {
        // Debounced; then not logged in opens login, no opened account opens the trade page,
        // otherwise the plan edit page.
        if (ClickThrottle.isIntervalElapsed()) {
            if (!SingleManager.getUserInfo().isLogin()) {
                LoginActivity.start(mActivity);
            } else if (!SingleManager.getUserInfo().isOpenedAccount()) {
                AppRouter.navigate(mActivity, "fentaLor-goto://main_trade");
            } else {
                // The path carries the stock code and TradeUtils.toMarketType of its market code.
                CommonWebViewActivity.start(
                        mActivity,
                        "",
                        HttpDomainPath.buildWebUrl(String.format("/webapp/market/monthly.html#/edit/%s/%d", quoteBean.codeText, TradeUtils.toMarketType(quoteBean.marketCode)))
                );
            }

        }
    }

    private void bindStockFilter(DefaultMarketBean item, IViewInjector injector) {
        TextView titleView = injector.findViewById(R.id.tv_title);
        titleView.setText(item.getTitle());
        // Title clicks are throttled to one per 500 ms and handled by USFilterClickObserver.
        ViewClicks.clicks(titleView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new USFilterClickObserver(this, item));
        GridView gridView = injector.findViewById(R.id.grid);
        // The filter grid uses topSelector as its adapter, so the selection state lives in that
        // one shared object.
        gridView.setAdapter(topSelector);
        gridView.setOnItemClickListener((parent, view, position, id) -> onTopItemClick(injector, parent, view, position, id));
    }

    private void onTopItemClick(IViewInjector injector, AdapterView<?> parent, View view, int position, long id) {
        // A new selection stores it, sets needRefresh, rebinds the filter row to show it and
        // restarts the rank watch with the new rank type.
        if (topSelector.getSelectedIndex() != position) {
            topSelector.setSelectedIndex(position);
            needRefresh = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            refreshRankData();
        } else {
            // Tapping the already selected cell does nothing, except at position 7, which opens
            // the sort popup and pauses repaints.
            if (position == 7) {
                realtimeEnabled = false;
                showRankPopup(view);
            }
        }
    }

    private void showRankPopup(View view) {
        if (rankPopup == null) {
            // Created once and reused; its dismiss restores realtimeEnabled, pairing with the
            // pause in onTopItemClick.
            rankPopup = new RankIndexPopup(mActivity, this::onRankSortChosen) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    realtimeEnabled = true;
                }
            };
        }
        rankPopup.showAsDropDown(view);
    }

    private void onRankSortChosen(int plate, Integer selectedId) {
        // Forces selection to position 7, the cell that opened the popup, stores the chosen id and
        // restarts the rank watch.
        topSelector.setSelectedIndex(7);
        topSelector.setSelectedValue(selectedId);
        needRefresh = true;
        refreshRankData();
    }

    private void bindHotPanel(QuoteTagBean item, IViewInjector owner) {
        // Shows the plate's change rate and its lead stock's name and relative change; clicks,
        // throttled to 500 ms, go to USHotPanelClickObserver.
        Stock stock = item.getQuoteInfo().getStock();
        owner.text(R.id.tv_panel_name, stock.getName())
                .text(R.id.tv_roc, QuoteFormatter.formatRoc(item.getQuoteInfo()))
                .textColor(R.id.tv_roc, QuoteFormatter.getRocColor(item.getQuoteInfo()))
                .text(R.id.tv_stock_percent, QuoteFormatter.formatRelativeRoc(QuoteFormatter.getLeadStock(item.getQuoteInfo())))
                .textColor(R.id.tv_stock_percent, QuoteFormatter.getRelativeRocColor(QuoteFormatter.getLeadStock(item.getQuoteInfo())))
                .text(R.id.tv_stock_name, QuoteFormatter.getStockNameOf(QuoteFormatter.getLeadStock(item.getQuoteInfo())));
        ViewClicks.clicks(owner.findViewById(R.id.ll_hot_panel_item)).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new USHotPanelClickObserver(this, item, stock));
    }

    private void bindEtfWrapper(HotEtfBean item, IViewInjector injector) {
        bindEtfItem(item, injector);
    }

    private void bindEtfItem(HotEtfBean item, IViewInjector injector) {
        // Shows the ETF category name with its representative quote, coloured by day change and
        // change rate.
        injector.text(R.id.tv_etf_name, item.hotEtf.level_two_name_push)
                .text(R.id.tv_stock_name, QuoteFormatter.getStockName(item.getQuoteInfo()))
                .text(R.id.tv_stock_price, QuoteFormatter.formatNowPrice(item.getQuoteInfo()))
                .text(R.id.tv_stock_roc, QuoteFormatter.formatRoc(item.getQuoteInfo()))
                .textColor(R.id.tv_stock_price, QuoteFormatter.getDayChangeColor(item.getQuoteInfo()))
                .textColor(R.id.tv_stock_roc, QuoteFormatter.getRocColor(item.getQuoteInfo()));
        ViewClicks.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                // Opens the ETF ranking for this card's level-one and level-two category ids.
                ETFRankActivity.start(mActivity, "us", item.hotEtf.level_one_name, item.hotEtf.id_level_one, item.hotEtf.id_level_two_push);
            }
        });
    }

    /**
     * Keeps only successful responses with a non-empty list; failures are printed and leave the
     * previous ETF cards in place.
     */
    private void loadHotEtf() {
        compositeDisposable.add(new MarketLoader().getHotETF()
                .filter(response -> isHotEtfValid(response))
                .subscribe(baseResponse -> onHotEtfLoaded(baseResponse), (throwable) -> throwable.printStackTrace()));
    }

    private void onHotEtfLoaded(BaseResponse<HotETFResponse> response) {
        // Rebuilds the ETF group from scratch: title bean first, then the cards.
        groupedData.get("HOTETFSECOND_EBK001").clear();
        groupedData.get("HOTETFSECOND_EBK001").add(new MarketTab("HOTETFSECOND_EBK001", "us"));
        int maxEtf = 3;
        List<HotETFResponse.ListDTO> etfList = response.getData().list;
        // Caps the cards at three: five returned items give three cards, two give two.
        for (HotETFResponse.ListDTO info : etfList.subList(0, Math.min(maxEtf, etfList.size()))) {
            groupedData.get("HOTETFSECOND_EBK001").add(new HotEtfBean(info));
        }
        // Restarts the rank watch so the new ETF codes are included in the request.
        refreshRankData();
    }

    private static boolean isHotEtfValid(BaseResponse<HotETFResponse> response) {
        return response.isSuccess() && response.getData() != null
                && Check.isNotEmpty(response.getData().list);
    }

    private void refreshRankData() {
        // Cancels only the previous rank watch, so a filter change never leaves two watches
        // updating the same sections.
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }
        int permission = SingleManager.getUserInfo().getUSQuotePermission();

        List<RankInfo> rankInfos = new ArrayList<>();
        // Industry asks with 6 in the sixth argument where star, all-stocks and concept ask with
        // 5; only US_ALL uses the selected rank type and the needRefresh flag.
        rankInfos.add(new RankInfo("us", "INDUSTRY_ALL", 1, 1, 0, 6, 0, permission));
        rankInfos.add(new RankInfo("us", "STAR_ALL", 1, 1, 0, 5, 0, permission));
        rankInfos.add(new RankInfo("us", "US_ALL", RankUtil.getRankType(topSelector.getSelectedPlate()), needRefresh ? 1 : 0, 0, 5, 0, permission));
        rankInfos.add(new RankInfo("us", "CONCEPT_ALL", 1, 1, 0, 5, 0, permission));

        // Adds one request per ETF card, with 1 in the sixth argument; onRankLoaded reads only the
        // first returned quote for each.
        for (TaggedBean item : groupedData.get("HOTETFSECOND_EBK001")) {
            if (item instanceof HotEtfBean) {
                rankInfos.add(new RankInfo("us", ConstCode.getEtfSecondConsCode(((HotEtfBean) item).hotEtf.id_level_two_push), 1, 1, 0, 1, 0, permission));
            }
        }

        // Repeats at the market rank frequency from global settings. Failed or empty streams are
        // dropped, and on the main thread doOnNext refills groupedData before onNext rebuilds the
        // list.
        QuoteModelHelper.getQuoteManager().beginWatchStream(
                        QuoteManager.buildMultipleRankStream("usmarketfragment", rankInfos),
                        GlobalSettingManager.get().getMarketRankRefreshFreq())
                .filter(multipleRankStream -> isRankStreamValid(multipleRankStream))
                .filter(multipleRankStream -> hasRankInfo(multipleRankStream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(multipleRankStream -> onRankLoaded(multipleRankStream))

                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in both places: the composite for dispose(), the field so
                        // refreshRankData can cancel this watch alone.
                        compositeDisposable.add(d);
                        quoteDisposable = d;
                    }

                    @Override
                    public void onNext(MultipleRankStream stream) {
                        rebuildDisplayList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }
                });
    }

    private static boolean hasRankInfo(MultipleRankStream multipleRankStream) {
        return multipleRankStream.getRankInfoList() != null;
    }

    private boolean isRankStreamValid(MultipleRankStream multipleRankStream) {
        if (!multipleRankStream.isSuccessed()) {
            YXLog.e(TAG, multipleRankStream.getError().toString());
        }
        return multipleRankStream.isSuccessed();
    }

    private void onRankLoaded(MultipleRankStream multipleRankStream) {
        // Replaces each section that returned data: resets it to its header bean, then appends one
        // row per quote.
        for (RankInfo info : multipleRankStream.getRankInfoList()) {
            // Sections with no data keep their previous rows instead of being emptied.
            if (info.getDatas() == null || info.getDatas().size() == 0) {
                continue;
            }
            // ETF codes are not groupedData keys, so they skip this reset and are handled by
            // findEtfItem below.
            if (groupedData.get(info.getCode()) != null) {
                groupedData.get(info.getCode()).clear();
                groupedData.get(info.getCode()).add(TextUtils.equals(info.getCode(), "US_ALL") ? allMarketItem : new MarketTab(info.getCode(), "us"));
            }
            // 如果为ETF板块
            HotEtfBean hotEtfBean = findEtfItem(info.getCode());
            if (hotEtfBean != null) {
                // The card takes only the first quote in the result.
                hotEtfBean.setQuoteInfo(info.getDatas().get(0));
            } else {
                for (QuoteInfo infoItem : info.getDatas()) {
                    // Copies the section's quote level onto each quote; rows read it to show or
                    // hide the delay badge.
                    infoItem.setQuote_level(info.getQuoteLevel());
                    if ("US_ALL".equals(info.getCode())) {
                        // Runs once per all-stocks row with the same rank info, so the overview
                        // ends in the same state as after a single call.
                        updateOverviewItem(info);
                    }
                    groupedData.get(info.getCode()).add(createStockItem(info.getCode(), infoItem));
                }
            }

        }
        // Requests charts for any new or stale star and concept rows after the sections are
        // refilled.
        subscribeTrendForStocks();
    }

    /**
     * Linear search of the ETF cards for the one whose level-two constituent code equals the rank
     * code; null when none matches.
     */
    private HotEtfBean findEtfItem(String code) {

        for (TaggedBean item : groupedData.get("HOTETFSECOND_EBK001")) {
            if (item instanceof HotEtfBean) {
                String etfCode = ConstCode.getEtfSecondConsCode(((HotEtfBean) item).hotEtf.id_level_two_push);
                if (TextUtils.equals(code, etfCode)) {
                    return (HotEtfBean) item;
                }
            }
        }
        return null;
    }

    /**
     * Row class decides the layout: US_ALL becomes an all-stocks row, MONTHPLAN_ALL a month plan
     * row, INDUSTRY_ALL a one-column plate cell, and any other code a stock row with a trend
     * chart.
     */
    private TaggedBean createStockItem(String code, QuoteInfo info) {
        switch (code) {
            case "US_ALL":
                return new IndexQuoteBean(code, info);
            case "MONTHPLAN_ALL":
                return new QuoteEntryBean(code, info);
            case "INDUSTRY_ALL":
                return new QuoteTagBean(code, info);
            default:
                return new QuoteBean(code, info);
        }
    }

    /**
     * Created lazily on the first all-stocks result; rebuildDisplayList shows the overview only
     * once it exists.
     */
    private void updateOverviewItem(RankInfo info) {
        if (overviewItem == null) {
            overviewItem = new MarketOverviewItem("us");
        }
        overviewItem.applyRankInfo(info);
    }

    /**
     * Starts two watches for the index page: realtime quotes for its codes and time-sharing trends
     * for its entries.
     */
    private void subscribeQuotes(int quotePermission, List<String> codes, boolean forceFromNet) {
        SubscribableStream settingStream = QuoteManager.buildRealtimeStream(new ArrayList<>(codes), forceFromNet ? 0 : 1, quotePermission);
        int freq = 0;
        // Permission 0 uses the delayed-quote frequency without push, permission 1 keeps frequency
        // 0 without push, and any other value uses the resend frequency with push enabled.
        if (quotePermission == 0) {
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            settingStream.setSubscribeEnable(false);
        } else if (quotePermission == 1) {
            settingStream.setSubscribeEnable(false);
        } else {
            freq = GlobalSettingManager.get().getQuoteResendFreq();
            settingStream.setSubscribeEnable(true);
        }
        // A forced network load always uses frequency 0 and passes 0 instead of 1 when building
        // the stream.
        if (forceFromNet) {
            freq = 0;
        }
        compositeDisposable.add(QuoteModelHelper.getQuoteManager().beginWatchStream(settingStream, freq)
                .filter(stream -> isStreamReady(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onRealtimeUpdate(stream),
                        throwable -> throwable.printStackTrace()));

        ArrayList indexCodes = new ArrayList<>(indexPage.getEntries());
        // Trend frequency is 0 for permission 1 and the global trend frequency otherwise.
        compositeDisposable.add(QuoteModelHelper.getQuoteManager().beginWatchStream(
                        QuoteManager.buildMultipleTimeSharingStream(indexCodes, 1, quotePermission),
                        quotePermission == 1 ? 0 : GlobalSettingManager.get().getTrendFreq())
                .filter(DomainModelStream::isSuccessed)
                .compose(RxSchedulers.io_main())
                .subscribe(stream -> onTrendUpdate(stream)));
    }

    private static boolean isStreamReady(RealtimeStream stream) {
        // Accepts only successful streams whose isDataSource check also passes.
        return stream.isSuccessed() && stream.isDataSource();
    }

    /**
     * Merges each quote into the index page and repaints only position 0, and only while the list
     * is idle.
     */
    private void onRealtimeUpdate(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo infoItem : stream.getInfos()) {
                indexPage.updateQuote(infoItem);
            }
            if (realtimeEnabled) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Rebuilds each index's chart from its time-sharing points and stores it on the index page,
     * keyed by the stream's entry key.
     */
    private void onTrendUpdate(MultipleTimeSharingStream stream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            TrendData trendData = TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue());
            indexPage.updateTrend(trendData, entry.getKey());
        }
        // Same idle check as realtime updates; a skipped repaint shows on the next update.
        if (realtimeEnabled) {
            adapter.notifyItemChanged(0);
        }
    }
}
