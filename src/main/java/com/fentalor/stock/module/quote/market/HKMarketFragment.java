/*
 * Shows the Hong Kong market page as one grid list: fixed top modules (an index carousel, a row of
 * shortcut entrances and an optional IPO count panel), then ranked sections for industry plates,
 * an all-stock list with a filter header and an overview row, and a main board list. When the page
 * becomes visible, the entries are built once and refreshAll starts a multi-rank stream, realtime
 * and time-sharing streams for the indexes, and an IPO count request. Results arrive on the main
 * thread and are written into sectionMap, indexPage or trendCache, after which refreshDisplayList
 * rebuilds displayItems in a fixed order and the adapter rebinds. Stream subscriptions are
 * collected in disposables and cleared when the page is hidden or stopped. trendRefreshEnabled
 * holds back view updates while the list scrolls or the sort popup is open.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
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
import com.fentalor.stock.bean.market.IpoCenterItem;
import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.bean.market.IpoMarketPage;
import com.fentalor.stock.bean.market.MarketOverviewItem;
import com.fentalor.stock.bean.market.MarketTab;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.bean.market.QuoteEntryBean;
import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.bean.market.TaggedBean;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.AnalyseBean;
import com.fentalor.stock.module.quote.api.bean.MonitorBean;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapterSelector;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.optional.views.HKMarketAccountGuideView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.CollectionUtil;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.RecyclerStyler;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.TradeUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NotificationBarUtil;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.common.Global;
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
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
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

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rank.RankHelper;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import router.AppRouter;

import kotlin.Unit;

import observer.ResponseObserver;

import binding.ViewClicks;

/**
 * Besides hosting the list, the fragment takes pull-to-refresh callbacks, network state changes
 * and long-press callbacks from trend charts, and each one can restart or pause the data flow.
 */
public class HKMarketFragment extends BaseFragment implements OnRefreshListener, INetStateable, TrendView.TrendListener {

    private RecyclerView recyclerView;
    private NotificationBar noticeBar;
    private SlimAdapter slimAdapter;
    private String cacheFilePath = Global.CACHE_DIR + File.separator + "CACHE_MODULE_HK_MARKET.json";
    private ModuleEntrancePage entrancePage;
    private View rootView;
    //顶部固定模块
    private List pageItems = new ArrayList<>();
    /**
     * MarketDecoration and the span lookup keep a reference to this same list instance, so it is
     * cleared and refilled in place and never replaced.
     */
    private List displayItems = new ArrayList<>(); //拼接头部带标题数据
    /**
     * Holds three lists under INDUSTRY_ALL, HK_ALL and MAIN_ALL. Each list starts with a header (a
     * MarketTab or allMarketHeader) followed by rank items. The synchronized wrapper covers the
     * map calls only, not the inner lists, so those lists are changed on the main thread.
     */
    private Map sectionMap = Collections.synchronizedMap(new LinkedHashMap<>()); //key为板块代码
    /**
     * The live rank stream subscription, kept so refreshRankData can cancel it before it starts a
     * new one.
     */
    private Disposable refreshDisposable;
    private RefreshLayout refreshLayout;
    /**
     * Holds every stream subscription. dispose() calls clear(), which disposes the current ones
     * but still accepts later add calls.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private IndexPageItem indexPage;
    /**
     * One instance is reused as the HK_ALL header on every rank update, so the filter row keeps
     * the same object across refreshes.
     */
    private DefaultMarketBean allMarketHeader = new DefaultMarketBean("HK_ALL", "hk"); //全部股票顶部header
    /**
     * Holds the selected filter index and the sort type. refreshRankData, bindAllStockItem and
     * FilterTitleObserver read them, and the filter grid uses it as its adapter.
     */
    private MarketTopAdapterSelector topAdapter;

    private RankIndexPopup rankIndexPopup;
    private MarketOverviewItem overviewData;
    /**
     * Keys are marketCode + codeText with no separator; values are TrendHolder objects that
     * bindStockItem reads back through SoftReference.get.
     */
    private Map trendCache = new HashMap<>();
    /**
     * False while the list scrolls or the sort popup is open. The stream handlers still store new
     * data but skip the adapter notifications.
     */
    private boolean trendRefreshEnabled = true;
    /**
     * Sent as 1 or 0 in the HK_ALL rank request and passed inverted as the sort-ascending extra
     * when the full rank list is opened.
     */
    private boolean rankNeedsRefresh = true;
    /**
     * Keeps initEntries to a single run, so repeated visibility changes do not add duplicate
     * modules.
     */
    private boolean entriesInitialized = false;
    /**
     * 60000 ms, so a cached trend older than one minute is requested again.
     */
    private static final long TREND_CACHE_TIMEOUT = 60000L;

    /**
     * A trend counts as stale when there is no entry, when its referent has been released, or when
     * the entry is older than the timeout. requestTrendData asks only for stale keys.
     */
    private boolean isTrendStale(String key) {
        TrendHolder holder = (TrendHolder) trendCache.get(key);
        return holder == null || holder.get() == null || holder.isExpired(TREND_CACHE_TIMEOUT);
    }


    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        if (visible) {
            initEntries();
            refreshAll();
            updatePermissionBar();
            onPageReady();
        } else {
            dispose();
        }
    }

    /**
     * Needs slimAdapter from initBaseView. The entrance list always starts with three shortcuts,
     * and up to three more are added by feature flags. Each section list is seeded with its header
     * alone, so the titles show before any rank data arrives.
     */
    private void initEntries() {
        if (!entriesInitialized) {
            entriesInitialized = true;
            indexPage = new IndexPageItem("hk");

            // Each entrance carries its title, jump type, route, click handler and icon;
            // bindEntranceItem wires the handler to the cell.
            List<ModuleEntranceItem> itemList = new ArrayList<>(Arrays.asList(
                    new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.hk_etf), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://hk_etf", this::openHkEtfPage, R.drawable.icon_hk_etf),
                    new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.range_roc), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=hk", this::openRangeRank, R.drawable.ic_range_roc),
                    new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.gem_all), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL", this::openGemRankPage, R.drawable.icon_gem)
            ));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US)) {
                itemList.add(new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.hk_adrs), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://adr?market=hk", this::openAdrPage, R.drawable.icon_adr));
            }
            // Uses the OR form of the feature check with a single feature, so it passes when that
            // one feature is supported.
            if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.IPO_ICON_ENTRANCE)) {
                itemList.add(new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.op_ipo_buy), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", this::openIpoCenter, R.drawable.ipo));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK)) {
                // The lambda binds the intraday route so checkLoginAndOpenMargin receives it as
                // its first argument.
                itemList.add(new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.intraday), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://intraday_stocks?market=hk", (v) -> checkLoginAndOpenMargin("fentaLor-goto://intraday_stocks?market=hk", v), R.drawable.icon_margin_daily));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.SMARTPICKS_STOCKSCREENER, Feature.OPTIONAL_HK)) {
                itemList.add(new ModuleEntranceItem(ResourceUtil.getStringFromTop(R.string.stock_picker_title), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hk", (v) -> openStockScreener("fentaLor-goto://stock_screener?market=hk", v), R.drawable.icon_stock_picker));
            }

            entrancePage = new ModuleEntrancePage(itemList);

            // handleTrendStream and handleRealtimeStream refresh adapter position 0, and that
            // position holds the index page only when this branch adds it first.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
                pageItems.add(indexPage);
            }
            pageItems.add(entrancePage);
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH)) {
                pageItems.add(new IpoMarketPage());
            }
            // refreshDisplayList calls get(0) on the INDUSTRY_ALL list, so this list must never be
            // empty. handleRankStream re-adds the header each time it clears it.
            sectionMap.put("INDUSTRY_ALL", new ArrayList<>());
            ((List) sectionMap.get("INDUSTRY_ALL")).add(new MarketTab("INDUSTRY_ALL", "hk"));

            sectionMap.put("HK_ALL", new ArrayList<>());
            ((List) sectionMap.get("HK_ALL")).add(allMarketHeader);

            sectionMap.put("MAIN_ALL", new ArrayList<>());
            ((List) sectionMap.get("MAIN_ALL")).add(new MarketTab("MAIN_ALL", "hk"));

            // The overview row is not placed here because overviewData stays null until the first
            // HK_ALL rank data arrives.
            displayItems.addAll(pageItems);

            displayItems.addAll((Collection) sectionMap.get("INDUSTRY_ALL"));

            displayItems.addAll((Collection) sectionMap.get("HK_ALL"));

            displayItems.addAll((Collection) sectionMap.get("MAIN_ALL"));

            slimAdapter.updateData(displayItems);
        }
    }

    private void openHkEtfPage(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://hk_etf", false);
    }

    private void openRangeRank(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=hk", false);
    }

    private void openAdrPage(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://adr?market=hk", false);
    }

    private void openGemRankPage(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL", false);
    }

    /**
     * The route comes in as a parameter and the clicked view is not used.
     */
    private void openStockScreener(String to, View v) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, to, false);
    }

    /**
     * Chooses among three paths. A user who is not logged in gets the login screen. When
     * UserUtil.needTwoFactorAuth() is true, the user either gets the account-opening dialog (no
     * daily margin account yet) or the intraday route. In every other case the main trade route
     * opens.
     */
    private void checkLoginAndOpenMargin(String to, View v) {
        if (!SingleManager.getUserInfo().isLogin()) {
            mActivity.startActivity(LoginActivity.createIntent(mActivity));
        } else if (UserUtil.needTwoFactorAuth()) {
            if (!SingleManager.getUserInfo().isOpenedDailyMarginAccount()) {
                Tip.showIntradayOpenDialog(mActivity, this::openAccount);
            } else {
                StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, to, false);
            }
        } else {
            AppRouter.open(mActivity, "fentaLor-goto://main_trade");
        }
    }

    // 开通保证金账户
    private void openAccount() {
        OpenAccountActivity.start(mActivity);
    }

    /**
     * Handles taps on the HK_ALL filter title by opening the full rank list with the sort type
     * currently chosen in topAdapter.
     */
    private class FilterTitleObserver extends NextObserver<Unit> {

        private final DefaultMarketBean marketBean;

        public FilterTitleObserver(DefaultMarketBean marketBean) {
            this.marketBean = marketBean;
        }

        @Override
        public void onNext(Unit click) {
            super.onNext(click);
            HKMarketFragment.this.openRankList(marketBean, RankHelper.toRankType(topAdapter.getSortType()), !rankNeedsRefresh);
        }
    }

    /**
     * Being static, it holds the fragment in an explicit field instead of an implicit outer
     * reference. The click opens stock detail only when the plate's quote data and sector data are
     * both present; otherwise the tap does nothing.
     */
    private static class HotPanelClickObserver extends NextObserver<Unit> {
        private final HKMarketFragment fragment;
        private final QuoteTagBean quoteTag;
        private final Stock stock;

        public HotPanelClickObserver(HKMarketFragment fragment, QuoteTagBean quoteTag, Stock stock) {
            this.fragment = fragment;
            this.quoteTag = quoteTag;
            this.stock = stock;
        }


        @Override
        public void onNext(Unit o) {
            super.onNext(o);
            if (quoteTag.getQuoteInfo().getQuote_data() != null && quoteTag.getQuoteInfo().getQuote_data().getSectorData() != null) {
                StockDetailActivity.startActivity(fragment.mActivity, stock);
            }
        }
    }

    /**
     * Routes a section title tap by its tag. INDUSTRY_ALL opens the plate rank screen with market,
     * tag and title extras; MAIN_ALL opens the rank list with sort type 1 and ascending false;
     * unknown tags are ignored.
     */
    private static class MarketTitleClickObserver extends NextObserver<Unit> {
        private final HKMarketFragment fragment;
        private final MarketTab data;

        private MarketTitleClickObserver(HKMarketFragment fragment, MarketTab data) {
            this.fragment = fragment;
            this.data = data;
        }

        @Override
        public void onNext(Unit o) {
            super.onNext(o);
            switch (data.getTag()) {
                case "DAILYFUNDING_ALL":
                    DailyMarginStockActivity.start(fragment.mActivity, "hk");
                    break;
                case "MONTHPLAN_ALL":
                    CommonWebViewActivity.start(fragment.mActivity, "", HttpDomainPath.buildWebUrl("/webapp/market/monthly.html#/list"));
                    break;
                case "MKTETF_ALL":
                    HkEtfRankActivity.start(fragment.mActivity);
                    break;
                case "INDUSTRY_ALL":
                    Intent intent = new Intent(fragment.mActivity, HotPlateRankActivity.class);
                    intent.putExtra("market", "hk");
                    intent.putExtra("platecode", data.getTag());
                    intent.putExtra("title", data.getTitle());
                    fragment.mActivity.startActivity(intent);
                    break;
                case "MAIN_ALL":
                    fragment.openRankList(data, 1, false);

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Streams stop here and resume through onVisibleChange(true), a pull-to-refresh or a network
     * reconnect.
     */
    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    private void dispose() {
        // Uses clear() and not dispose(), because a disposed CompositeDisposable would immediately
        // dispose anything added later.
        if (disposables != null) disposables.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    @Override
    protected void initBaseView(View view) {
        rootView = view;
        view.findViewById(R.id.powered_divider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.powered_tv).setVisibility(View.VISIBLE);


        // Must exist before the adapter binds the filter row or refreshRankData reads the sort
        // type.
        topAdapter = new MarketTopAdapterSelector(mActivity);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyler.apply(recyclerView);
        recyclerView.addItemDecoration(new MarketDecoration(displayItems));
        // A three-span grid. The span lookup gives QuoteTagBean plate cards one span, so three sit
        // side by side, and gives every other item the full row. For example, six plate items fill
        // two rows. The size check returns full width for positions that are no longer in the
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < displayItems.size() && displayItems.get(position) instanceof QuoteTagBean) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Each register call ties an item class to a layout and a bind method, so the bean type
        // chosen in createRankItem decides how a rank row looks.
        slimAdapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPageItem.class, this::bindIndexSection)
                .register(R.layout.item_us_market_overview, MarketOverviewItem.class, this::bindMarketOverview)
                .register(R.layout.layout_market_entrance2, ModuleEntrancePage.class, this::bindEntranceList)
                .register(R.layout.layout_ipo_market, IpoMarketPage.class, this::bindIpoMarketItem)
                .register(R.layout.market_title_view, MarketTab.class, this::bindTitleItem)
                .register(R.layout.market_month_stock_item, QuoteEntryBean.class, this::bindMonthPlanItem)
                .register(R.layout.market_all_stock_filter, DefaultMarketBean.class, this::bindFilterItem)
                .register(R.layout.ipo_center, IpoCenterItem.class, this::bindIpoCenter)
                .register(R.layout.monitor_center, MonitorBean.class, this::bindMonitorView)
                .register(R.layout.analyse_daily, AnalyseBean.class, this::bindAnalyseItem)
                .register(R.layout.hot_panel_item, QuoteTagBean.class, this::bindHotPanelItem)
                .register(R.layout.market_stock_item, QuoteBean.class, this::bindStockItem)
                .register(R.layout.market_all_stock_item, IndexQuoteBean.class, this::bindAllStockItem)
                .attachTo(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                trendRefreshEnabled = newState == RecyclerView.SCROLL_STATE_IDLE; //滑动状态不更新
            }
        });
        noticeBar = view.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.MarqueeListener<NotificationBar.MarqueeItem>() {
            @Override
            public void onClick(NotificationBar.MarqueeItem marqueeItem, int position) {
                // Only marquee items of type 3 trigger a user info reload, which ends in
                // autoRefresh and then refreshAll.
                if (marqueeItem.getType() == 3) {
                    requestUserRefresh(true);
                }
            }

            @Override
            public void onClose(NotificationBar.MarqueeItem marqueeItem, int position) {
                NotificationBarUtil.hideBar(this, marqueeItem, position);
            }
        });
        // Any user change, such as login or logout, re-evaluates the permission notice, and the
        // subscription follows this fragment's lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                        updatePermissionBar();
                    }
                });

    }

    public void onPageReady() {
    }

    /**
     * 刷新列表
     */
    public void refreshDisplayList() {
        displayItems.clear();
        displayItems.addAll(pageItems);
        displayItems.addAll((Collection) sectionMap.get("INDUSTRY_ALL"));
        if (overviewData != null) displayItems.add(overviewData);
        displayItems.addAll((Collection) sectionMap.get("HK_ALL"));
        displayItems.addAll((Collection) sectionMap.get("MAIN_ALL"));

        slimAdapter.notifyDataSetChanged();

        if (trendRefreshEnabled && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // The industry header is found by indexOf and the range runs from there to the end.
            // For example, with three top modules and 30 items, it refreshes positions 3 to 29, a
            // count of 27.
            int industryIndex = displayItems.indexOf(((List) sectionMap.get("INDUSTRY_ALL")).get(0));
            slimAdapter.notifyItemRangeChanged(industryIndex, displayItems.size() - industryIndex); //刷新行业板块及以下区域
        }
    }

    /**
     * 检查权限变化
     */
    private void updatePermissionBar() {
        // Reads whether the user's HK quote permission was revoked for the market and shows or
        // hides the notice bar accordingly.
        boolean isKickOut = SingleManager.getUserInfo().isPermissionKickOut("hk");
        UserUtil.updatePermissionTip(noticeBar, isKickOut);
    }

    /**
     * 刷新全部数据
     */
    public void refreshAll() {
        // Clearing first stops a repeated refresh from piling up duplicate streams. The index
        // streams use level 0 when delayed HK index quotes are supported, and otherwise the user's
        // HK permission.
        dispose();
        refreshRankData();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
            startWatchStreams(QuoteModelHelper.isSupportHKIndexDelay() ? 0 : SingleManager.getUserInfo().getHKQuotePermission(), indexPage.getIndexCodes(), false);
        }
        loadIpoTodayCount();
    }

    /**
     * Returns at once when the full-width IPO panel is off. The response is written into the
     * IpoMarketPage in pageItems, and that row is redrawn only if it is currently in displayItems.
     */
    private void loadIpoTodayCount() {
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH)) {
            return;
        }
        // This request is bound through bindToLifecycle and is never added to disposables, so
        // dispose() does not cancel it.
        new IPOLoader().queryIpoTodayCount()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse output) {
                        for (Object pageItem : pageItems) {
                            if (pageItem instanceof IpoMarketPage) {
                                ((IpoMarketPage) pageItem).setData((IpoMarketCount) output.getData());
                                int position = displayItems.indexOf(pageItem);
                                if (position >= 0) {
                                    slimAdapter.notifyItemChanged(position);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * 刷新排行区
     */
    public void refreshRankData() {
        // Cancels the previous rank stream so that only one stream writes into sectionMap at a
        // time.
        if (refreshDisposable != null && !refreshDisposable.isDisposed())
            refreshDisposable.dispose();
        int hkQuotePermission = SingleManager.getUserInfo().getHKQuotePermission();
        // Permission level 1 is sent as 0, so levels 0 and 1 produce the same request.
        if (hkQuotePermission == 1) hkQuotePermission = 0;
        List<RankInfo> infoList = new ArrayList();
        infoList.add(new RankInfo("hk", "MAIN_ALL", 1, 1, 0, 5, 0, hkQuotePermission));
        infoList.add(new RankInfo("hk", "INDUSTRY_ALL", 1, 1, 0, 6, 0, hkQuotePermission));
        // The HK_ALL request follows the filter's sort type and sends rankNeedsRefresh as 1 or 0.
        // The other two sections use fixed settings.
        infoList.add(new RankInfo("hk", "HK_ALL", RankHelper.toRankType(topAdapter.getSortType()), rankNeedsRefresh ? 1 : 0, 0, 5, 0, hkQuotePermission));
        int refreshFreq;
        // When isPayPreTimes is on, the frequency is 0; otherwise the market rank refresh setting
        // applies.
        if (!SingleManager.getFeatureStrategy().isPayPreTimes()) {
            refreshFreq = GlobalSettingManager.get().getMarketRankRefreshFreq();
        } else {
            refreshFreq = 0;
        }

        // handleRankStream fills sectionMap on the main thread, as refreshDisplayList reads it
        // there.
        QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildMultipleRankStream("hkmarketfragment", infoList), refreshFreq)
                .filter(HKMarketFragment.this::filterRankStream)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::handleRankStream)
                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is stored in both places so either a rank restart or a
                        // page-level dispose cancels it.
                        disposables.add(refreshDisposable = d);
                    }

                    @Override
                    public void onNext(MultipleRankStream stream) {
                        refreshDisplayList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }
                });
    }

    /**
     * 请求分时走势数据
     */
    public void requestTrendData() {
        HashSet<Stock> stocks = new HashSet<>();
        List<TaggedBean> badge = (List<TaggedBean>) sectionMap.get("MAIN_ALL");
        for (TaggedBean bean : badge) {
            if (bean instanceof QuoteBean) {
                if (isTrendStale(((QuoteBean) bean).marketCode + ((QuoteBean) bean).codeText)) {
                    stocks.add(Stock.newStock(((QuoteBean) bean).marketCode, ((QuoteBean) bean).codeText));
                }
            }
        }
        if (!stocks.isEmpty()) {
            // Quote permission levels above 1 are passed through, and anything else is sent as 0.
            int isPermissionHK = SingleManager.getUserInfo().getQuotePermission("hk");
            disposables.add(QuoteModelHelper.getQuoteManager().requestStream(
                    QuoteManager.buildMultipleTimeSharingStream(stocks, 1, isPermissionHK > 1 ? isPermissionHK : 0))
                    .filter(HKMarketFragment::isTrendSuccessed)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleTrendData));

        }
    }

    private static boolean isTrendSuccess(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    private static boolean isTrendSuccessed(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    /**
     * Runs before observeOn, so it executes on the stream's own thread. Failures are logged and
     * dropped, successes are tracked, and only successful streams with a non-null rank list pass.
     */
    private boolean filterRankStream(MultipleRankStream data) {
        if (!data.isSuccessed()) {
            YXLog.e(TAG, data.getError().toString());
        } else {
            QuoteAccessTracker.INSTANCE.track("Market-HK");
        }
        return data.isSuccessed() && data.getRankInfoList() != null;
    }

    /**
     * Each returned code must be one of the keys seeded in initEntries, because sectionMap.get is
     * used without a null check. A rank with no data is skipped, so its section keeps the rows it
     * already shows.
     */
    private void handleRankStream(MultipleRankStream data) {
        for (RankInfo info : data.getRankInfoList()) {
            if (Check.isEmpty(info.getDatas())) continue;
            ((List) sectionMap.get(info.getCode())).clear();
            ((List) sectionMap.get(info.getCode())).add(TextUtils.equals(info.getCode(), "HK_ALL") ? allMarketHeader : new MarketTab(info.getCode(), "hk"));
            for (QuoteInfo quoteInfo : info.getDatas()) {
                ((List) sectionMap.get(info.getCode())).add(createRankItem(info.getCode(), quoteInfo));
            }
            if ("HK_ALL".equals(info.getCode())) {
                updateOverviewData(info);
            }
        }
        // Runs after all sections are rebuilt, so the stale check sees the new MAIN_ALL stocks.
        requestTrendData();
    }

    private void handleTrendData(MultipleTimeSharingStream stream) {
        // The stream's keys are stored as they come, so they must take the same marketCode +
        // codeText form that isTrendStale and bindStockItem look up.
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            trendCache.put(entry.getKey(), new TrendHolder(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if (trendRefreshEnabled) slimAdapter.updateData(displayItems);
    }

    /**
     * Created lazily, so refreshDisplayList inserts the overview row only after the first HK_ALL
     * result.
     */
    private void updateOverviewData(RankInfo info) {
        if (overviewData == null) {
            overviewData = new MarketOverviewItem("hk");
        }
        overviewData.updateFrom(info);
    }

    /**
     * The bean type picks the row layout through the adapter registrations. INDUSTRY_ALL becomes
     * one-span plate cards, HK_ALL becomes all-stock rows, and other codes such as MAIN_ALL become
     * stock rows with a trend chart.
     */
    private TaggedBean createRankItem(String code, QuoteInfo quoteInfo) {
        switch (code) {
            case "MONTHPLAN_ALL":
                return new QuoteEntryBean(code, quoteInfo);
            case "INDUSTRY_ALL":
                return new QuoteTagBean(code, quoteInfo);
            case "HK_ALL":
                return new IndexQuoteBean(code, quoteInfo);
            default:
                return new QuoteBean(code, quoteInfo);

        }
    }

    /**
     * Reloads the aggregated user info and then calls onRefreshEvent, which starts a
     * pull-to-refresh.
     */
    private void requestUserRefresh(boolean refresh) {
        UserUtil.loadUserInfoAggregation(mActivity, refresh, bindToLifecycle(), this::onRefreshEvent);
    }

    private void onRefreshEvent(Object event) {
        refreshLayout.autoRefresh();
    }

    /**
     * 传入刷新类型、股票列表，启动该页面的数据流监听
     */
    public void startWatchStreams(int typeDelay, List<Stock> stocksWatched, boolean oneTime) {
        int pushType = !oneTime ? 1 : 0;
        int freq;
        RealtimeStream realtimeStream;
        if (typeDelay < 1) {
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            realtimeStream = QuoteManager.buildRealtimeStream(stocksWatched, pushType, false, 0);
            typeDelay = 0;
        } else {
            freq = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream = QuoteManager.buildRealtimeStream(stocksWatched, pushType, typeDelay);
        }
        freq = oneTime ? 0 : freq;

        disposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, freq)
                .filter(HKMarketFragment::isRealtimeValid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRealtimeStream, Throwable::printStackTrace));
        // The index trend stream polls at the trend frequency unless typeDelay is exactly 1, in
        // which case it is requested with frequency 0.
        disposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildMultipleTimeSharingStream(indexPage.getIndexCodes(), 1, typeDelay), typeDelay != 1 ? GlobalSettingManager.get().getTrendFreq() : 0)
                .filter(HKMarketFragment::isTrendSuccess)
                .compose(RxSchedulers.io_main())
                .subscribe(this::handleTrendStream));
    }

    private void handleTrendStream(MultipleTimeSharingStream stream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            indexPage.putTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        // Position 0 is the index carousel only when MARKET_HK_INDEX put indexPage first, and that
        // is also the only case in which these streams start.
        if (trendRefreshEnabled) slimAdapter.notifyItemChanged(0);
    }


    /**
     * Passes only successful emissions marked as a data source.
     */
    private static boolean isRealtimeValid(RealtimeStream data) {
        return data.isSuccessed() && data.isDataSource();
    }

    private void handleRealtimeStream(RealtimeStream src) {
        if (src.getInfos() != null) {
            for (QuoteInfo info : src.getInfos()) {
                indexPage.updateQuote(info);
            }
            if (trendRefreshEnabled) slimAdapter.notifyItemChanged(0); //指数只有一行，可以直接刷
        }
    }

    //以下绑定部分
    private void bindEntranceList(ModuleEntrancePage item, IViewInjector injector) {
        RecyclerView rv = injector.findViewById(R.id.market_entrance_rv);
        if (rv.getAdapter() == null) {
            rv.setLayoutManager(new GridLayoutManager(mActivity, 5));
            SlimAdapter.create()
                    .register(R.layout.item_entrance_hk, ModuleEntranceItem.class, this::bindEntranceItem)
                    .attachTo(rv)
                    .updateData(item.getEntranceItemList());
        }
        ((SlimAdapter) rv.getAdapter()).updateData(item.getEntranceItemList());
    }

    private void bindEntranceItem(ModuleEntranceItem item, IViewInjector injector) {
        ImageLoader.loadBoxedResource(mActivity, item.getIconResId(), (ImageView) injector.findViewById(R.id.iv_entrance));
        injector.text(R.id.tv_entrance, item.getModuleName());
        injector.clicked(R.id.container, view -> item.getClickListener().onClick(view));
    }

    /**
     * A delayed tag shows when the HK permission is 1 or lower.
     */
    private void bindMonthPlanItem(QuoteEntryBean item, IViewInjector injector) {
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, item.stockName)
                .text(R.id.tv_code, item.codeText + "." + item.marketCode.toUpperCase())
                .text(R.id.tv_now, item.priceText)
                .text(R.id.tv_dividend_yield, item.dividendYield)
                .text(R.id.tv_range_low, item.extraText)
                .text(R.id.tv_range_high, item.detailText);
        ConstraintLayout.LayoutParams indexParams = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.iv_index).getLayoutParams();
        // Horizontal bias places the marker and the price text along the range bar; for example, a
        // ratio of 0.25 puts them a quarter of the way from the left end.
        indexParams.horizontalBias = item.weekRangeRatio;
        injector.findViewById(R.id.iv_index).setLayoutParams(indexParams);
        ConstraintLayout.LayoutParams nowParams = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.tv_now).getLayoutParams();
        nowParams.horizontalBias = item.weekRangeRatio;
        injector.findViewById(R.id.tv_now).setLayoutParams(nowParams);
        bindStockClick(injector.findViewById(R.id.layout_stock), item, sectionMap);
        injector.itemView().setOnClickListener(v -> onMonthPlanClick(item, v));
    }

    /**
     * Throttled. Logged-out users go to login, users without an opened account go to the trade
     * route, and everyone else opens the web editor with the stock code and numeric market type.
     */
    private void onMonthPlanClick(QuoteEntryBean item, View v) {
        if (ClickThrottle.isIntervalElapsed()) {
            if (!SingleManager.getUserInfo().isLogin()) {
                LoginActivity.start(mActivity);
            } else if (!SingleManager.getUserInfo().isOpenedAccount()) {
                AppRouter.open(mActivity, "fentaLor-goto://main_trade");
            } else {
                CommonWebViewActivity.start(mActivity, "",
                        HttpDomainPath.buildWebUrl(String.format("/webapp/market/monthly.html#/edit/%s/%d", item.codeText, TradeUtils.toMarketType(item.marketCode))));
            }
        }
    }

    private String textOrDash(String v) {
        // TextUtils.isEmpty treats null and "" alike, so both show as "--".
        return TextUtils.isEmpty(v) ? "--" : v;
    }

    /**
     * Only a MONTHPLAN_ALL title gets the icon. Because of the && short-circuit, sectionMap is
     * consulted only for that tag.
     */
    private void bindTitleItem(MarketTab item, IViewInjector injector) {
        TextView title = injector.findViewById(R.id.tv_title);
        title.setText(item.getTitle());
        ResourceUtil.setDrawableWithSize(mActivity, title, TextUtils.equals(item.getTag(), "MONTHPLAN_ALL") ? ResourceUtil.getTopDrawable(R.drawable.monthly_payment) : null, UIUtil.dip2px(30f), UIUtil.dip2px(30f));
        injector.findViewById(R.id.month_title).setVisibility(TextUtils.equals(item.getTag(), "MONTHPLAN_ALL") && ((List) sectionMap.get("MONTHPLAN_ALL")).size() > 1 ? View.VISIBLE : View.GONE);
        ViewClicks.clicks(injector.itemView()).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new MarketTitleClickObserver(this, item));
    }

    /**
     * When the filter index is 0 or lower, the second column is hidden and blanked. The index
     * column is formatted and colored by the current sort type.
     */
    private void bindAllStockItem(IndexQuoteBean bean, IViewInjector injector) {
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, bean.stockName)
                .text(R.id.tv_code, bean.codeText + "." + bean.marketCode.toUpperCase())
                .text(R.id.tv_now, bean.priceText)
                .visibility(R.id.tv_second, topAdapter.getIndex() <= 0 ? View.GONE : View.VISIBLE)
                .text(R.id.tv_second, topAdapter.getIndex() <= 0 ? "" : bean.rocText)
                .text(R.id.tv_index, RankHelper.formatIndex(bean, topAdapter.getSortType()))
                .textColor(R.id.tv_now, bean.changeColor)
                .textColor(R.id.tv_second, bean.changeColor)
                .textColor(R.id.tv_index, RankHelper.indexColor(bean, topAdapter.getSortType()));
        bindStockClick(injector.itemView(), bean, sectionMap);
    }

    private void bindStockItem(QuoteBean item, IViewInjector injector) {
        Object data = trendCache.get(item.marketCode + item.codeText);
        // An absent entry or a released soft reference both give setData(null), and the next
        // requestTrendData fetches that stock again.
        TrendData trendData = (TrendData) (data != null ? ((SoftReference) data).get() : null);
        ((TrendView) injector.findViewById(R.id.v_trend)).setData(trendData);
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, item.stockName)
                .text(R.id.tv_code, item.codeText + "." + item.marketCode.toUpperCase())
                .text(R.id.tv_now, item.priceText)
                .text(R.id.tv_roc, item.rocText)
                .textColor(R.id.tv_now, item.changeColor)
                .textColor(R.id.tv_roc, item.changeColor);
        bindStockClick(injector.itemView(), item, sectionMap);
    }

    /**
     * Shows the plate's name and change, then its lead stock's relative change and name. A tap
     * goes through HotPanelClickObserver.
     */
    private void bindHotPanelItem(QuoteTagBean quoteTagBean, IViewInjector injector) {
        Stock stock = quoteTagBean.getQuoteInfo().getStock();
        injector.text(R.id.tv_panel_name, stock.getName());
        injector.text(R.id.tv_roc, QuoteFormatter.getRocText(quoteTagBean.getQuoteInfo()));
        injector.textColor(R.id.tv_roc, QuoteFormatter.getRocColor(quoteTagBean.getQuoteInfo()));
        injector.text(R.id.tv_stock_percent, QuoteFormatter.formatRelativeRoc(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        injector.textColor(R.id.tv_stock_percent, QuoteFormatter.getRelativeRocColor(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        injector.text(R.id.tv_stock_name, QuoteFormatter.getStockNameOf(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        ViewClicks.clicks(injector.findViewById(R.id.ll_hot_panel_item)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new HotPanelClickObserver(this, quoteTagBean, stock));
    }

    private void bindIpoMarketItem(IpoMarketPage page, IViewInjector injector) {
        // Each count falls back to "--" when empty.
        injector.text(R.id.tvAvailableSubscription, textOrDash(page.getData().getApplying()));
        injector.text(R.id.tvPlacementResult, textOrDash(page.getData().getPublish()));
        injector.text(R.id.tvTodayListed, textOrDash(page.getData().getList()));
        injector.text(R.id.tvWaitListing, textOrDash(page.getData().getWaitListing()));
        injector.text(R.id.tvTodayDark, textOrDash(page.getData().getGrey()));
        ViewClicks.clicks(injector.itemView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {

            @Override
            public void onNext(Unit o) {
                NewStockCenterActivity.start(injector.itemView().getContext());


            }
        });
    }

    private void bindIndexSection(IndexPageItem item, IViewInjector injector) {
        bindIndexRow(item, injector);
    }

    /**
     * The carousel shows three indexes per page.
     */
    private void bindIndexRow(IndexPageItem item, IViewInjector injector) {
        bindIndicator(injector, item);
        RecyclerView rv = injector.findViewById(R.id.recycler_view);
        int span = 3;
        // Integer division makes the width an exact multiple of the item width. For example, a
        // 1080 px screen with an 8 dp inset of 24 px gives 1056 / 3 = 352, so the width is 1056.
        int itemWidth = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(8f)) / span;
        rv.getLayoutParams().width = itemWidth * span;
        if (rv.getAdapter() == null) {
            rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            // Page changes store the page index on the item and redraw the dots. A tapped cell
            // opens the detail for its code.
            new MarketTopPageSnapHelper().attach(rv, pageIndex -> onIndexPageChanged(item, injector, pageIndex));
            new IndexItemClickListener(mActivity, code -> openStockDetail(item, code)).attachTo(rv);
            rv.setAdapter(new MarketTopAdapter(mActivity, item));
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(item.getPageIndex() * span, 0); //滚动到当前页
        } else {
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Saving the page on the item lets a later bind scroll back to it.
     */
    private void onIndexPageChanged(IndexPageItem item, IViewInjector injector, Integer pageIndex) {
        item.setPageIndex(pageIndex);
        bindIndicator(injector, item);
    }

    /**
     * Rebuilds the dots on every call. The current page's dot is 12 dp wide and the others 6 dp,
     * all 3 dp tall. It compares against the indexPage field, which is the same object bound here.
     */
    private void bindIndicator(IViewInjector injector, IndexPageItem item) {
        LinearLayout indicator = injector.findViewById(R.id.container_indicator);
        indicator.removeAllViews();
        indicator.setVisibility(View.VISIBLE);
        int count = item.getPageCount(3); //总页数
        for (int i = 0; i < count; i++) {
            View view = new View(mActivity);
            view.setBackgroundResource(R.drawable.indicator_topic_bg);
            view.setSelected(i == indexPage.getPageIndex());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(3f));
            params.setMargins(UIUtil.dip2px(2.5f), 0, UIUtil.dip2px(2.5f), 0);
            params.width = UIUtil.dip2px(i == indexPage.getPageIndex() ? 12f : 6f);
            view.setLayoutParams(params);
            indicator.addView(view);
        }
    }

    /**
     * Passes all index ids together with the tapped position, so the detail screen can page
     * between the indexes.
     */
    private void openStockDetail(IndexPageItem item, Integer integer) {
        StockDetailActivity.startActivity(mActivity, CollectionUtil.map(item.getIndexCodes(), HKMarketFragment::getStockId), integer);
    }

    private void bindAnalyseItem(AnalyseBean item, IViewInjector injector) {
        throw null;
    }

    private void bindIpoCenter(IpoCenterItem item, IViewInjector injector) {
        injector.text(R.id.tv_title, ResourceUtil.getStringFromTop(R.string.ipo_centers));
        throw null;
    }

    private void openIpoCenter(View view) {
        StockUtils2.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", true);
    }

    private void bindMonitorView(MonitorBean item, IViewInjector injector) {
        bindMonitorContent(item, injector);
    }

    private void bindMonitorContent(MonitorBean item, IViewInjector injector) {
        injector.clicked(R.id.tv_title, v -> onMonitorClick(v));
        HKMarketAccountGuideView guideView = injector.findViewById(R.id.container_level_update);
        if (SingleManager.getUserInfo().getHKQuotePermission() <= 1) {
            guideView.injectData();
            guideView.setVisibility(View.VISIBLE);
            injector.gone(R.id.monitor_content_view);
        } else {
            guideView.setVisibility(View.GONE);
            injector.visible(R.id.monitor_content_view);
        }
        injector.clicked(R.id.monitor_content_view, v -> onMonitorContentClick(item, v));
        throw null;
    }

    private void onMonitorContentClick(MonitorBean item, View view) {
        throw null;
    }

    /**
     * A logged-out user is sent to login for a result, and onLoginResult opens the monitor only
     * when login finished with RESULT_OK.
     */
    private void onMonitorClick(View view) {
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        } else {
            ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, data) -> onLoginResult(activity, requestCode, resultCode, data));
        }
    }

    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        }
    }

    /**
     * Looks up the item's section by its tag. When the section holds more than its header, the
     * stock ids of all QuoteBean rows are captured at bind time and the tap opens detail at this
     * item's index; for example, in a header plus five stocks, the third stock opens at index 2.
     * Otherwise the tap opens by market and code.
     */
    public static void bindStockClick(View itemView, QuoteBean item, Map sectionMap) {
        Object buildKey = new Object();
        synchronized (buildKey) {
            List<TaggedBean> list = (List<TaggedBean>) sectionMap.get(item.getTag());
            if (list != null && list.size() > 1) {
                ArrayList<String> map = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof QuoteBean) {
                        map.add(((QuoteBean) list.get(i)).quoteInfo.getStockId());
                    }
                }
                if (!map.isEmpty()) {
                    ViewClicks.clicks(itemView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                            .subscribe(new NextObserver<Unit>() {
                                @Override
                                public void onNext(Unit o) {
                                    StockDetailActivity.startActivity(itemView.getContext(), map, map.indexOf(item.quoteInfo.getStockId()));
                                }
                            });
                    return;
                }
            }
            ViewClicks.clicks(itemView).throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new NextObserver<Unit>() {
                        @Override
                        public void onNext(Unit o) {
                            StockDetailActivity.startActivity(itemView.getContext(), item.marketCode, item.codeText);

                        }
                    });
        }
    }

    /**
     * Lets CollectionUtil.map turn index stocks into their ids.
     */
    private static String getStockId(Stock s) {
        return s.getId();
    }

    /**
     * The grid shares topAdapter, so the selection survives rebinds of this row.
     */
    private void bindFilterItem(DefaultMarketBean item, IViewInjector injector) {
        TextView title = injector.findViewById(R.id.tv_title);
        title.setText(item.getTitle());
        ViewClicks.clicks(title).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new FilterTitleObserver(item));
        GridView gridView = injector.findViewById(R.id.grid);
        gridView.setAdapter(topAdapter);
        gridView.setOnItemClickListener((parent, v, position, id) -> onFilterItemClick(injector, parent, v, position, id));
    }

    private void onFilterItemClick(IViewInjector injector, AdapterView<?> parent, View v, int position, long id) {
        // Selecting a different tab rebinds the filter row and re-requests the ranks.
        if (topAdapter.getIndex() != position) {
            topAdapter.setIndex(position);
            rankNeedsRefresh = true;
            slimAdapter.notifyItemChanged(injector.getItemPosition());
            refreshRankData();
        } else if (position == 7) { //排序按钮
            // Paused here, trend redraws resume in the popup's dismiss override.
            trendRefreshEnabled = false;
            showRankPopup(v);
        }
    }

    /**
     * The popup is created once. Its dismiss override turns trendRefreshEnabled back on, which
     * pairs with the pause in onFilterItemClick.
     */
    private void showRankPopup(View anchor) {
        if (rankIndexPopup == null) {
            rankIndexPopup = new RankIndexPopup(mActivity, this::onSortSelected) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    trendRefreshEnabled = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(anchor);
    }

    /**
     * Forces the sort tab and stores the popup's asc value through setSortType. refreshRankData
     * turns it into the HK_ALL rank type with RankHelper.toRankType.
     */
    private void onSortSelected(int sortType, Integer asc) {
        topAdapter.setIndex(7);
        topAdapter.setSortType(asc);
        rankNeedsRefresh = true;
        refreshRankData();
    }

    /**
     * Opens the full rank list with the market, the sort settings and the section's tag and title
     * as extras.
     */
    private void openRankList(MarketTab data, int sortType, boolean sortAsk) {
        Intent ii = new Intent(mActivity, StockRankListActivity.class);
        ii.putExtra("market", "hk")
                .putExtra("SORT_TYPE", sortType)
                .putExtra("SORT_ASC", sortAsk)
                .putExtra("platecode", data.getTag())
                .putExtra("title", data.getTitle());
        mActivity.startActivity(ii);
    }

    private void bindMarketOverview(final MarketOverviewItem item, IViewInjector injector) {
        // Writes the fall and rise counts and the time text, then hands the overview data to the
        // chart view.
        injector.text(R.id.fall_count_tv, item.getFallCount());
        injector.text(R.id.rise_count_tv, item.getRiseCount());
        injector.text(R.id.time_tv, item.getTimeText());
        MarketOverviewView overviewView = injector.findViewById(R.id.market_overview);
        overviewView.updateData(item.getOverviewData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once initBaseView has stored the root, later calls return the same view, so the adapter
        // and lists survive without being inflated again.
        if (rootView == null) return super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onNetStateChanged(boolean connected) {
        // Reconnecting triggers a full refresh only when the HK permission is exactly 1 and the
        // page is showing.
        if (connected && SingleManager.getUserInfo().getHKQuotePermission() == 1 && isShowing()) {
            refreshAll();
        }
    }

    @Override
    public void onLongPressing(int state, TimeSharingData data) {
        // While a trend chart is long-pressed (state 1), pull-to-refresh is off and layout is
        // suppressed so the list holds still. Any other state restores both.
        refreshLayout.setEnableRefresh(state != 1);
        try {
            recyclerView.suppressLayout(state == 1);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // runOnUiThread runs at once when called on the UI thread, so the indicator closes without
        // waiting for the new data.
        getActivity().runOnUiThread(() -> finishRefresh(refreshLayout));
        refreshAll();
    }

    private static void finishRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }

}
