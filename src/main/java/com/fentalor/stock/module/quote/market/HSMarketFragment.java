/*
 * Drives the "hs" market page as one RecyclerView on a three-span grid. The list starts with
 * header cards, then shows connect stocks, concept and industry panels, an optional overview and
 * the all-stock filter. When the page becomes visible, initData builds headerList and rankMap
 * once. refreshAll then clears old subscriptions and starts a rank watch, optional index watches
 * and a finance-info poll. Rank emissions refill rankMap on the main thread, and rebuildList
 * flattens it into dataList, which the span lookup reads. compositeDisposable holds most
 * subscriptions and is cleared when the page hides or stops.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AbstractMarketBean;
import com.fentalor.stock.bean.market.DefaultMarketBean;
import com.fentalor.stock.bean.market.HkEtfMarket;
import com.fentalor.stock.bean.market.IndexPageItem;
import com.fentalor.stock.bean.market.IndexQuoteBean;
import com.fentalor.stock.bean.market.MarketOverviewItem;
import com.fentalor.stock.bean.market.MarketTab;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.bean.market.QuoteTagBean;
import com.fentalor.stock.bean.market.StockConnectBean;
import com.fentalor.stock.bean.market.TaggedBean;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MonitorCenterBean;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapterSelector;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.view.MultiPercentBar;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.CollectionUtil;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.RecyclerStyler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import binding.ViewClicks;

import format.QuoteFormatter;

import rankindex.RankIndexFormatter;

/**
 * As TrendView.OnLongPressingListener, onLongPressing locks list layout and pull-to-refresh while
 * a chart is being pressed.
 */
public class HSMarketFragment extends BaseFragment implements OnRefreshListener, TrendView.OnLongPressingListener {
    /**
     * Created in initBaseView. initData and the stream callbacks use it without null checks, so
     * initBaseView has to have run before the page is first shown.
     */
    private SlimAdapter adapter;
    private HkEtfMarket entranceBean;
    private IndexPageItem indexBean;
    /**
     * Set by initData on its first run, so the headers and rankMap lists are built once however
     * often visibility toggles.
     */
    private boolean initialized = false;
    /**
     * First hot ETF quote, cached by onEtfRankLoaded. Once it is set, openEtfRank opens the ETF
     * rank page without another request. Being volatile, a write is visible to any thread that
     * reads it.
     */
    private volatile QuoteInfo mEtfQuoteInfo;
    /**
     * Filter grid adapter holding the selected position and the rank index; requestRankStreams,
     * bindAllStockItem and FilterClickObserver all read it.
     */
    private MarketTopAdapterSelector marketAdapter;
    /**
     * Null until the first HS_ALL rank arrives; rebuildList inserts it only after updateCustomRank
     * has created it.
     */
    private MarketOverviewItem overviewItem;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private RankIndexPopup rankIndexPopup;
    private View rootView;
    /**
     * Header bean that the finance-info poll updates in place. Its row is then located in dataList
     * with indexOf and notified on its own.
     */
    private StockConnectBean scmInfoBean;
    /**
     * Current rank watch; requestRankStreams disposes it before starting another, so each new
     * request replaces the previous watch.
     */
    private Disposable rankDisposable;
    /**
     * Pending hot ETF request; openEtfRank disposes it before issuing a new one, so rapid taps
     * keep only the latest request.
     */
    private Disposable etfDisposable;
    /**
     * False while the rank index popup is open. Stream callbacks still update the beans but skip
     * item notifications; rebuildList still calls notifyDataSetChanged when the list size changes.
     */
    private boolean autoRefresh = true;
    /**
     * Sent as 1 or 0 in the HS_ALL rank request and, inverted, used as the ascending flag by
     * FilterClickObserver. Each filter or rank index change sets it to true.
     */
    private boolean autoReloadRank = true;
    /**
     * Flat row list passed to MarketDecoration and updateData and read by the span lookup.
     * rebuildList refills this same instance with clear and addAll rather than assigning a new
     * list.
     */
    private List dataList = new ArrayList();
    /**
     * Header cards in display order: the index pager when MARKET_CN_INDEX is supported, then the
     * entrance card, then the stock connect card.
     */
    private List headerList = new ArrayList();
    /**
     * Keyed by rank code in insertion order. handleRankStream fills it on the main thread, where
     * rebuildList reads it.
     */
    private Map rankMap = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Connect-stock trends held as TimedTrendReference values. isTrendStale and
     * bindConnectStockItem look them up by marketCode plus codeText; onTrendDataLoaded stores them
     * under the keys the stream returns.
     */
    private Map trendMap = new HashMap();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Single filter-card bean placed first in the HS_ALL list by initData and by every HS_ALL
     * update, so the card keeps one identity across rebuilds.
     */
    private DefaultMarketBean hsAllBean = new DefaultMarketBean("HS_ALL", "hs");

    /**
     * Uses clear rather than dispose so the composite stays usable. RxJava immediately disposes
     * anything added to an already disposed CompositeDisposable, which would stop the next
     * refreshAll's subscriptions at once.
     */
    private void dispose() {
        if (this.compositeDisposable == null || this.compositeDisposable.isDisposed()) {
            return;
        }
        this.compositeDisposable.clear();
    }

    /**
     * Merges each realtime quote into indexBean and rebinds position 0. That position holds the
     * index pager, because watchRealtimeStreams runs only when MARKET_CN_INDEX has put the pager
     * first.
     */
    private void onRealtimeStream(RealtimeStream realtimeStream) {
        if (realtimeStream.getInfos() != null) {
            for (QuoteInfo quoteInfo : realtimeStream.getInfos()) {
                this.indexBean.updateQuote(quoteInfo);
            }
            if (this.autoRefresh) {
                this.adapter.notifyItemChanged(0);
            }
        }
    }

    private static boolean isRealtimeValid(RealtimeStream realtimeStream) {
        return realtimeStream.isSuccessed() && realtimeStream.isDataSource();
    }

    /**
     * Refills the rankMap list of each rank that carries data, choosing row types by code.
     * CONNECT_ALL gets plain QuoteBean rows. HS_ALL gets hsAllBean and then IndexQuoteBean rows,
     * and it feeds the overview. Any other code gets a MarketTab title and then QuoteTagBean
     * panels. Each code has to be one of the four keys initData created, because the lists are
     * fetched without a null check.
     */
    private void handleRankStream(MultipleRankStream multipleRankStream) {
        for (RankInfo rankInfo : multipleRankStream.getRankInfoList()) {
            // A rank with null or empty data is skipped, so its previous rows stay on screen
            // instead of being cleared.
            if (rankInfo.getDatas() != null && rankInfo.getDatas().size() != 0) {
                ((List) this.rankMap.get(rankInfo.getCode())).clear();
                String code = rankInfo.getCode();
                // Connect stocks get no title row of their own; in dataList they follow the stock
                // connect header card directly.
                if (code.equals("CONNECT_ALL")) {
                    for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
                        ((List) this.rankMap.get(rankInfo.getCode())).add(new QuoteBean(rankInfo.getCode(), quoteInfo));
                    }
                } else if (code.equals("HS_ALL")) {
                    ((List) this.rankMap.get(rankInfo.getCode())).add(this.hsAllBean);
                    for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
                        ((List) this.rankMap.get(rankInfo.getCode())).add(new IndexQuoteBean(rankInfo.getCode(), quoteInfo));
                    }
                    updateCustomRank(rankInfo);
                } else {
                    ((List) this.rankMap.get(rankInfo.getCode())).add(new MarketTab(rankInfo.getCode(), "hs"));
                    for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
                        ((List) this.rankMap.get(rankInfo.getCode())).add(new QuoteTagBean(rankInfo.getCode(), quoteInfo));
                    }
                }
            }
        }
        // Runs after every update so newly listed connect stocks get charts; loadTrendData itself
        // skips stocks whose cached trend is still fresh.
        loadTrendData();
    }

    /**
     * Reached only through the hasRankInfo filter, so the rank list is non-empty. The first quote
     * of the first rank is cached and its page opened at once.
     */
    private void onEtfRankLoaded(MultipleRankStream multipleRankStream) {
        QuoteInfo quoteInfo = multipleRankStream.getRankInfoList().get(0).getQuoteInfo(0);
        this.mEtfQuoteInfo = quoteInfo;
        ETFRankActivity.start(this.mActivity, "hs", quoteInfo.getStock().getName(), this.mEtfQuoteInfo.getStock().getCode(), "");
    }

    private void onRankError(Throwable th) {
        YXLog.e(this.TAG, th);
    }

    /**
     * Polls stock connect finance info. interval(0, freq) fires immediately and then every freq
     * seconds; with freq 5, ticks come at 0, 5 and 10 s, each issuing a fresh query. The chain
     * ends at fragment DESTROY and unsuccessful responses are dropped. The disposable goes into
     * compositeDisposable, so dispose stops the poll whenever the page hides.
     */
    private void startRankRefresh() {
        Observable.interval(0L, GlobalSettingManager.get().getMarketRankRefreshFreq(), TimeUnit.SECONDS)
                .flatMap(l -> queryFinanceInfo(l)).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter(response -> isResponseSuccess((BaseResponse) response))
                .subscribe(new NextObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                HSMarketFragment.this.compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(Object o) {
                BaseResponse baseResponse = (BaseResponse) o;
                super.onNext(baseResponse);
                // Parses into the existing bean and then rebinds only its row; if the headers are
                // not in dataList yet, the new values appear on the next bind.
                HSMarketFragment.this.scmInfoBean.parseResponse((ScmResponse) baseResponse.getData());
                if (HSMarketFragment.this.dataList.contains(HSMarketFragment.this.scmInfoBean)) {
                    int indexOf = HSMarketFragment.this.dataList.indexOf(HSMarketFragment.this.scmInfoBean);
                    if (HSMarketFragment.this.autoRefresh) {
                        HSMarketFragment.this.adapter.notifyItemChanged(indexOf);
                    }
                }
            }

            @Override
            public void onError(Throwable th) {
                // An error terminates the interval chain, so polling stays stopped until the next
                // refreshAll.
                YXLog.e(HSMarketFragment.this.TAG, th.toString());
            }
        });
    }

    /**
     * Creates overviewItem on first use and folds each HS_ALL rank into it; rebuildList places it
     * just before the filter card.
     */
    private void updateCustomRank(RankInfo rankInfo) {
        if (this.overviewItem == null) {
            this.overviewItem = new MarketOverviewItem("hs");
        }
        this.overviewItem.update(rankInfo);
    }

    /**
     * Rebuilds dataList in fixed order: headers, connect stocks, the concept group, the industry
     * group, overviewItem if present, then the HS_ALL group. A size change rebinds everything, for
     * example 6 rows growing to 11 when five connect quotes arrive. An unchanged size rebinds only
     * the rows after the headers, and only while autoRefresh is on and the list is idle.
     */
    public void rebuildList() {
        int oldSize = this.dataList.size();
        this.dataList.clear();
        this.dataList.addAll(this.headerList);
        this.dataList.addAll((Collection) this.rankMap.get("CONNECT_ALL"));
        this.dataList.addAll((Collection) this.rankMap.get("CONCEPT_ALL"));
        this.dataList.addAll((Collection) this.rankMap.get("INDUSTRY_ALL"));
        if (this.overviewItem != null) {
            this.dataList.add(this.dataList.size(), this.overviewItem);
        }
        this.dataList.addAll((Collection) this.rankMap.get("HS_ALL"));
        // Headers are not rebound; only the rows from the first connect item to the end are. For
        // example, with 3 headers and 40 rows this is 37 items from position 3.
        if (this.dataList.size() != oldSize) {
            this.adapter.notifyDataSetChanged();
        } else if (this.autoRefresh && this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int indexOf = this.headerList.size();
            this.adapter.notifyItemRangeChanged(indexOf, this.dataList.size() - indexOf);
        }
    }

    @Override
    public void onLongPressing(int state, TimeSharingData timeSharingData) {
        // State 1 marks an active press: pull-to-refresh is disabled and layout is suppressed so
        // the list holds still under the finger. Any other state restores both. An
        // IllegalStateException from suppressLayout is logged rather than rethrown.
        this.refreshLayout.setEnableRefresh(state != 1);
        try {
            boolean suppress = true;
            if (state != 1) {
                suppress = false;
            }
            this.recyclerView.suppressLayout(suppress);
        } catch (IllegalStateException e) {
            YXLog.e(this.TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    /**
     * Gathers connect-stock QuoteBean rows whose trend is stale into a HashSet, which drops
     * duplicates, and requests their time-sharing data once. An empty set means every chart is
     * fresh, and no request is made. The one-shot request lives in compositeDisposable, so hiding
     * the page cancels it.
     */
    public void loadTrendData() {
        HashSet hashSet = new HashSet();
        for (TaggedBean taggedBean : (List<TaggedBean>) this.rankMap.get("CONNECT_ALL")) {
            if (taggedBean instanceof QuoteBean) {
                QuoteBean quoteBean = (QuoteBean) taggedBean;
                if (isTrendStale(quoteBean.marketCode + quoteBean.codeText)) {
                    hashSet.add(Stock.newStock(quoteBean.marketCode, quoteBean.codeText));
                }
            }
        }
        if (hashSet.isEmpty()) {
            return;
        }
        this.compositeDisposable.add(QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleTimeSharingStream(hashSet, 1,
                        SingleManager.getUserInfo().getQuotePermission("hs")))
                .filter(stream -> isStreamSuccess(stream))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onTrendDataLoaded(stream)));
    }

    private static boolean isStreamSuccess(MultipleTimeSharingStream multipleTimeSharingStream) {
        return multipleTimeSharingStream.isSuccessed();
    }

    /**
     * Wraps each returned trend in a TimedTrendReference and then pushes dataList to the adapter
     * so connect rows rebind with charts. While autoRefresh is off the cache still fills, but
     * nothing redraws.
     */
    private void onTrendDataLoaded(MultipleTimeSharingStream multipleTimeSharingStream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : multipleTimeSharingStream.getDataInfos().entrySet()) {
            this.trendMap.put(entry.getKey(),
                    new TimedTrendReference(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if (this.autoRefresh) {
            this.adapter.updateData(this.dataList);
        }
    }

    // A cached trend older than one minute is requested again
    private boolean isTrendStale(String key) {
        TimedTrendReference reference = (TimedTrendReference) this.trendMap.get(key);
        // A missing entry, or a reference whose get returns null, also counts as stale, so that
        // trend is fetched again.
        return reference == null || reference.get() == null || reference.isExpired(60000L);
    }

    private static boolean hasRankInfo(MultipleRankStream multipleRankStream) {
        return Check.isNotEmpty(multipleRankStream.getRankInfoList());
    }

    /**
     * Opens the hot ETF rank from the cached quote when one is present. Otherwise it cancels any
     * earlier request, requests the HOTETFFIRST_ALL rank and opens the result when it arrives.
     * Binding to PAUSE drops the answer if the page pauses first.
     */
    private void openEtfRank() {
        QuoteInfo quoteInfo = this.mEtfQuoteInfo;
        if (quoteInfo != null) {
            ETFRankActivity.start(this.mActivity, "hs", quoteInfo.getStock().getName(), this.mEtfQuoteInfo.getStock().getCode(), "");
            return;
        }
        if (this.etfDisposable != null) {
            this.etfDisposable.dispose();
        }
        int quotePermission = SingleManager.getUserInfo().getQuotePermission("hs");
        ArrayList rankInfos = new ArrayList();
        rankInfos.add(new RankInfo("hs", "HOTETFFIRST_ALL", 1, 1, 0, 1, 0, quotePermission));
        this.etfDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleRankStream("hot_etf_all", rankInfos))
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.PAUSE))
                .filter(stream -> hasRankInfo((MultipleRankStream) stream))
                .subscribe(stream -> onEtfRankLoaded((MultipleRankStream) stream), th -> onRankError(th));
    }

    private void setPercentBar(AbstractMarketBean abstractMarketBean, IViewInjector iViewInjector) {
        ((MultiPercentBar) iViewInjector.findViewById(R.id.percent_bar)).setData(abstractMarketBean);
        throw null;
    }

    public static void bindPercentBar(HSMarketFragment fragment, AbstractMarketBean abstractMarketBean,
            IViewInjector iViewInjector) {
        fragment.setPercentBar(abstractMarketBean, iViewInjector);
    }

    /**
     * Fills the fall and rise counts, the time and the overview chart from the overview built up
     * from HS_ALL ranks.
     */
    private void bindOverview(MarketOverviewItem marketOverviewItem, IViewInjector iViewInjector) {
        iViewInjector.text(R.id.fall_count_tv, marketOverviewItem.getFallCount());
        iViewInjector.text(R.id.rise_count_tv, marketOverviewItem.getRiseCount());
        iViewInjector.text(R.id.time_tv, marketOverviewItem.getTime());
        ((MarketOverviewView) iViewInjector.findViewById(R.id.market_overview)).updateData(marketOverviewItem.getOverviewData());
    }

    /**
     * Opens the full CONNECT_ALL rank list; bindScmInfo attaches it to the stock connect card's
     * item view.
     */
    private void openAllStockRank(View view) {
        Intent intent = new Intent(this.mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs");
        intent.putExtra("platecode", "CONNECT_ALL");
        intent.putExtra("title", ResUtils.getStringFromTop(R.string.hs_shares_all));
        this.mActivity.startActivity(intent);
    }

    private void showTipDialog(View view) {
        Tip.showCustomDialog(this.mActivity, null, ResUtils.getStringFromTop(R.string.sz_tips), ResUtils.getStringFromTop(R.string.i_know), null, "", null, 0, false, 3);
    }

    private void showStockMenu(MonitorCenterBean monitorCenterBean, View view) {
        throw null;
    }

    public static void openStockMenu(HSMarketFragment fragment, MonitorCenterBean monitorCenterBean, View view) {
        fragment.showStockMenu(monitorCenterBean, view);
    }

    /**
     * The second column is shown only when a filter other than the first is selected, and
     * hidden otherwise. The index column follows the chosen rank index.
     */
    private void bindAllStockItem(IndexQuoteBean indexQuoteBean, IViewInjector iViewInjector) {
        // The code column reads codeText, a dot and the upper-cased market code, so codeText 123
        // with marketCode ab gives 123.AB. Index text and color follow the rank index chosen in
        // the filter grid.
        iViewInjector.gone(R.id.tv_delay).text(R.id.tv_name, indexQuoteBean.stockName).text(R.id.tv_code, indexQuoteBean.codeText + "." + indexQuoteBean.marketCode.toUpperCase()).text(R.id.tv_now, indexQuoteBean.priceText).visibility(R.id.tv_second, this.marketAdapter.getSelectedPosition() > 0 ? View.VISIBLE : View.GONE)
.text(R.id.tv_second, this.marketAdapter.getSelectedPosition() > 0 ? indexQuoteBean.rocText : "").text(R.id.tv_index, RankIndexFormatter.getIndexText(indexQuoteBean, this.marketAdapter.getRankIndex())).textColor(R.id.tv_now, indexQuoteBean.changeColor).textColor(R.id.tv_second, indexQuoteBean.changeColor).textColor(R.id.tv_index, RankIndexFormatter.getIndexColor(indexQuoteBean, this.marketAdapter.getRankIndex()));
        HKMarketFragment.bindStockClick(iViewInjector.itemView(), indexQuoteBean, this.rankMap);
    }

    /**
     * The trend comes from trendMap. It is null when not loaded yet or when the reference has been
     * cleared, and that null is passed straight to TrendView.
     */
    private void bindConnectStockItem(QuoteBean quoteBean, IViewInjector iViewInjector) {
        SoftReference reference = (SoftReference) this.trendMap.get(quoteBean.marketCode + quoteBean.codeText);
        TrendData trendData = reference != null ? (TrendData) reference.get() : null;
        ((TrendView) iViewInjector.findViewById(R.id.v_trend)).setData(trendData);
        iViewInjector.gone(R.id.tv_delay).text(R.id.tv_name, quoteBean.stockName).text(R.id.tv_code, quoteBean.codeText + "." + quoteBean.marketCode.toUpperCase()).text(R.id.tv_now, quoteBean.priceText).text(R.id.tv_roc, quoteBean.rocText).textColor(R.id.tv_now, quoteBean.changeColor).textColor(R.id.tv_roc, quoteBean.changeColor);
        HKMarketFragment.bindStockClick(iViewInjector.itemView(), quoteBean, this.rankMap);
    }

    /**
     * Fills the stock connect card. The tip text is formatted with the app name, and the whole
     * item opens the CONNECT_ALL rank list. The title gets a 12 dp info icon that opens the tip
     * dialog, and the bean fills the content views.
     */
    private void bindScmInfo(StockConnectBean stockConnectBean, IViewInjector iViewInjector) {
        String tipText = getString(R.string.hs_stock_all_tip_pattern, ResUtils.getAppName());
        iViewInjector.text(R.id.tv_second, tipText);
        iViewInjector.findViewById(R.id.ll_item).setOnClickListener(view -> openAllStockRank(view));
        ResUtils.setRightDrawableFromRes(this.mActivity, (TextView) iViewInjector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title), R.drawable.ic_about, DensityUtils.dp2px(12.0f), DensityUtils.dp2px(12.0f));
        iViewInjector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title).setOnClickListener(view -> showTipDialog(view));
        stockConnectBean.fillViews(iViewInjector.findViewById(R.id.layout_content));
    }

    private void bindMonitorCenter(MonitorCenterBean monitorCenterBean, IViewInjector iViewInjector) {
        iViewInjector.clicked(R.id.tv_title, view -> onMonitorClick(view));
        iViewInjector.clicked(R.id.monitor_content_view, new MonitorContentClickListener(this, monitorCenterBean));
        throw null;
    }

    private void bindEntranceCard(HkEtfMarket hkEtfMarket, IViewInjector iViewInjector) {
        // Stock pick shows only when the screener feature is supported and at least one of
        // OPTIONAL_CN or OPTIONAL_ZHT is.
        boolean showStockPick = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_STOCKSCREENER) && SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT);
        iViewInjector.findViewById(R.id.layout_stock_pick).setVisibility(showStockPick ? View.VISIBLE : View.GONE);
        // throttleFirst lets each entry take one click per 500 ms window; further clicks in that
        // window are dropped.
        ViewClicks.clicks(iViewInjector.findViewById(R.id.layout_range_roc)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new RangeRocClickObserver(this));
        ViewClicks.clicks(iViewInjector.findViewById(R.id.layout_hot_etf)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new HotEtfClickObserver(this));
        ViewClicks.clicks(iViewInjector.findViewById(R.id.layout_stock_pick)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new StockPickClickObserver(this));
    }

    /**
     * Builds the popup once and reuses it. A selection goes to applyRankSelection, and dismiss
     * turns autoRefresh back on after onFilterItemClick turned it off.
     */
    private void showRankIndexPopup(View view) {
        if (this.rankIndexPopup == null) {
            this.rankIndexPopup = new RankIndexPopup(this.mActivity, (position, index) -> applyRankSelection(position, (Integer) index)) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    HSMarketFragment.this.autoRefresh = true;
                }
            };
        }
        this.rankIndexPopup.showAsDropDown(view);
    }

    /**
     * The title tap opens the rank list through FilterClickObserver. The grid shares
     * marketAdapter, so the chosen filter persists across rebinds.
     */
    private void bindFilterCard(DefaultMarketBean defaultMarketBean, IViewInjector iViewInjector) {
        TextView textView = iViewInjector.findViewById(R.id.tv_title);
        textView.setText(defaultMarketBean.getTitle());
        ViewClicks.clicks(textView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new FilterClickObserver(this, defaultMarketBean));
        GridView gridView = iViewInjector.findViewById(R.id.grid);
        gridView.setAdapter(this.marketAdapter);
        gridView.setOnItemClickListener((adapterView, view, position, id) -> onFilterItemClick(iViewInjector, adapterView, view, position, id));
    }

    /**
     * A new position is selected and the rank is marked for reload; the card is rebound and the
     * rank watch restarts with the new sort. Tapping the current selection does nothing except at
     * position 7.
     */
    private void onFilterItemClick(IViewInjector iViewInjector, AdapterView adapterView, View view, int position, long id) {
        if (this.marketAdapter.getSelectedPosition() != position) {
            this.marketAdapter.setSelectedPosition(position);
            this.autoReloadRank = true;
            // Rebinds the filter card itself so the grid shows the new selection.
            this.adapter.notifyItemChanged(iViewInjector.getItemPosition());
            requestRankStreams();
        } else if (position == 7) {
            // Tapping the already selected last entry opens the index chooser
            this.autoRefresh = false;
            showRankIndexPopup(view);
        }
    }

    /**
     * Maps every index stock to its id and opens the detail page at the tapped position within
     * that list.
     */
    private void openStockDetail(IndexPageItem indexPageItem, Integer num) {
        StockDetailActivity.startActivity(this.mActivity, CollectionUtil.map(indexPageItem.getStocks(), stock -> getStockId((Stock) stock)), num.intValue());
    }

    /**
     * Shows the group title and routes throttled taps to TitleItemClickObserver, which picks a
     * destination from the tab's tag.
     */
    private void bindTitleItem(MarketTab marketTab, IViewInjector iViewInjector) {
        ((TextView) iViewInjector.findViewById(R.id.tv_title)).setText(marketTab.getTitle());
        ViewClicks.clicks(iViewInjector.itemView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new TitleItemClickObserver(this, marketTab));
    }

    /**
     * Binds a concept or industry panel from its quote info: the sector's name, change and color,
     * then the lead stock's relative change, color and name.
     */
    private void bindHotPanel(QuoteTagBean quoteTagBean, IViewInjector iViewInjector) {
        Stock stock = quoteTagBean.getQuoteInfo().getStock();
        iViewInjector.text(R.id.tv_panel_name, stock.getName());
        iViewInjector.text(R.id.tv_roc, QuoteFormatter.formatRoc(quoteTagBean.getQuoteInfo()));
        iViewInjector.textColor(R.id.tv_roc, QuoteFormatter.getRocColor(quoteTagBean.getQuoteInfo()));
        iViewInjector.text(R.id.tv_stock_percent, QuoteFormatter.formatRelativeRoc(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        iViewInjector.textColor(R.id.tv_stock_percent, QuoteFormatter.getRelativeRocColor(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        iViewInjector.text(R.id.tv_stock_name, QuoteFormatter.getStockNameOf(QuoteFormatter.getLeadStock(quoteTagBean.getQuoteInfo())));
        ViewClicks.clicks(iViewInjector.findViewById(R.id.ll_hot_panel_item)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new HotPanelClickObserver(this, quoteTagBean, stock));
    }

    /**
     * Empties and hides the page indicator container and sets the page count to 3; it runs on
     * every bind and on every page change.
     */
    private void hideIndicator(IViewInjector iViewInjector, IndexPageItem indexPageItem) {
        LinearLayout linearLayout = iViewInjector.findViewById(R.id.container_indicator);
        linearLayout.removeAllViews();
        linearLayout.setVisibility(View.GONE);
        indexPageItem.setPageCount(3);
    }

    private void onIndexPageSelected(IndexPageItem indexPageItem, IViewInjector iViewInjector, Integer integer) {
        indexPageItem.setPageIndex(integer);
        hideIndicator(iViewInjector, indexPageItem);
    }

    /**
     * Sizes the pager to three equal cells: (screen width - 8 dp) / 3 with integer division, times
     * 3. At 1080 px and density 3, (1080 - 24) / 3 = 352, so the pager is 1056 px wide.
     */
    private void bindIndexPager(IndexPageItem indexPageItem, IViewInjector iViewInjector) {
        hideIndicator(iViewInjector, indexPageItem);
        RecyclerView recyclerView = iViewInjector.findViewById(R.id.recycler_view);
        int cellWidth = (UIUtil.getWindowScreenWidth(this.mActivity) - UIUtil.dip2px(8.0f)) / 3;
        recyclerView.getLayoutParams().width = cellWidth * 3;
        // The layout manager, snap helper, click listener and adapter are attached only on the
        // first bind of this RecyclerView; later binds just refresh the existing adapter.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, RecyclerView.HORIZONTAL, false));
            new MarketTopPageSnapHelper().attachTo(recyclerView,
                    (OnCommonCallback<Integer>) integer -> onIndexPageSelected(indexPageItem, iViewInjector, integer));
            new IndexItemClickListener(this.mActivity,
                    (OnCommonCallback<Integer>) integer -> openStockDetail(indexPageItem, integer)).attachTo(recyclerView);
            recyclerView.setAdapter(new MarketTopAdapter(this.mActivity, indexPageItem));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs once. It creates the filter adapter and the header beans, then adds the four rankMap
     * lists: a title row for concept and industry, hsAllBean for HS_ALL, and an empty connect
     * list. Finally it shows this skeleton, which is 6 rows with MARKET_CN_INDEX on: 3 headers,
     * two titles and the filter card. handleRankStream, rebuildList and loadTrendData read these
     * four keys without null checks.
     */
    private void initData() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        this.marketAdapter = new MarketTopAdapterSelector(this.mActivity);
        this.indexBean = new IndexPageItem("hs");
        this.scmInfoBean = new StockConnectBean();
        this.entranceBean = new HkEtfMarket();
        // Same feature check refreshAll makes before starting the index watches, which notify
        // position 0.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            this.headerList.add(this.indexBean);
        }
        this.headerList.add(this.entranceBean);
        this.headerList.add(this.scmInfoBean);
        this.rankMap.put("CONCEPT_ALL", new ArrayList());
        ((List) this.rankMap.get("CONCEPT_ALL")).add(new MarketTab("CONCEPT_ALL", "hs"));
        this.rankMap.put("INDUSTRY_ALL", new ArrayList());
        ((List) this.rankMap.get("INDUSTRY_ALL")).add(new MarketTab("INDUSTRY_ALL", "hs"));
        this.rankMap.put("CONNECT_ALL", new ArrayList());
        this.rankMap.put("HS_ALL", new ArrayList());
        ((List) this.rankMap.get("HS_ALL")).add(this.hsAllBean);
        this.dataList.addAll(this.headerList);
        this.dataList.addAll((Collection) this.rankMap.get("CONNECT_ALL"));
        this.dataList.addAll((Collection) this.rankMap.get("CONCEPT_ALL"));
        this.dataList.addAll((Collection) this.rankMap.get("INDUSTRY_ALL"));
        this.dataList.addAll((Collection) this.rankMap.get("HS_ALL"));
        this.adapter.updateData(this.dataList);
    }

    private void bindIndexCard(IndexPageItem indexPageItem, IViewInjector iViewInjector) {
        bindIndexPager(indexPageItem, iViewInjector);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    /**
     * Sets up the pull-to-refresh layout with load-more off, styles the list, adds the decoration
     * and installs the grid. It then registers one layout and binder per bean class with the
     * adapter.
     */
    @Override
    protected void initBaseView(View view) {
        this.rootView = view;
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setEnableLoadMore(false);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyler.style(this.recyclerView);
        this.recyclerView.addItemDecoration(new MarketDecoration(this.dataList));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // QuoteTagBean panels take one of three spans, so they sit three to a row; six
                // panels fill two rows. Every other row, and any position beyond dataList, takes
                // the full width.
                return (position >= HSMarketFragment.this.dataList.size() || !(HSMarketFragment.this.dataList.get(position) instanceof QuoteTagBean)) ? 3 : 1;
            }
        });
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPageItem.class, (indexPageItem, iViewInjector) -> bindIndexCard(indexPageItem, iViewInjector))
                .register(R.layout.layout_market_entrance, HkEtfMarket.class, (hkEtfMarket, iViewInjector) -> bindEntranceCard(hkEtfMarket, iViewInjector))
                .register(R.layout.item_us_market_overview, MarketOverviewItem.class, (marketOverviewItem, iViewInjector) -> bindOverview(marketOverviewItem, iViewInjector))
                .register(R.layout.market_mutil_overview, AbstractMarketBean.class, new MarketMutilOverviewInjector(this))
                .register(R.layout.monitor_center, MonitorCenterBean.class, (monitorCenterBean, iViewInjector) -> bindMonitorCenter(monitorCenterBean, iViewInjector))
                .register(R.layout.market_all_stock_filter, DefaultMarketBean.class, (defaultMarketBean, iViewInjector) -> bindFilterCard(defaultMarketBean, iViewInjector))
                .register(R.layout.layout_scm_info, StockConnectBean.class, (stockConnectBean, iViewInjector) -> bindScmInfo(stockConnectBean, iViewInjector))
                .register(R.layout.market_title_view, MarketTab.class, (marketTab, iViewInjector) -> bindTitleItem(marketTab, iViewInjector))
                .register(R.layout.hot_panel_item, QuoteTagBean.class, (quoteTagBean, iViewInjector) -> bindHotPanel(quoteTagBean, iViewInjector))
                .register(R.layout.market_stock_item, QuoteBean.class, (quoteBean, iViewInjector) -> bindConnectStockItem(quoteBean, iViewInjector))
                .register(R.layout.market_all_stock_item, IndexQuoteBean.class, (indexQuoteBean, iViewInjector) -> bindAllStockItem(indexQuoteBean, iViewInjector))
                .attachTo(this.recyclerView);
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The first call, with rootView still null, goes to the base class; later calls return the
        // same root view, so the list and its adapter are reused.
        return this.rootView == null ? super.onCreateView(layoutInflater, viewGroup, bundle) : this.rootView;
    }

    /**
     * Showing the page builds the data once and restarts the streams. Hiding it clears
     * compositeDisposable, which stops the rank watch, the poll and the index watches.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        if (visible) {
            initData();
            refreshAll();
            return;
        }
        dispose();
    }

    /**
     * Clears old subscriptions first so repeated calls from pull-to-refresh or re-showing do not
     * stack duplicate watches. It then starts the rank watch, the index watches when
     * MARKET_CN_INDEX is supported, and the finance poll.
     */
    public void refreshAll() {
        dispose();
        requestRankStreams();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            watchRealtimeStreams(SingleManager.getUserInfo().getHSQuotePermission());
        }
        startRankRefresh();
    }

    /**
     * Popup callback: forces the filter to position 7, stores the chosen rank index for the sort
     * type and column text, and restarts the rank watch.
     */
    private void applyRankSelection(int position, Integer rankIndex) {
        this.marketAdapter.setSelectedPosition(7);
        this.marketAdapter.setRankIndex(rankIndex);
        this.autoReloadRank = true;
        requestRankStreams();
    }

    /**
     * Logs failures and passes on only a successful stream with a non-null rank list, which
     * handleRankStream can then iterate.
     */
    private boolean isRankStreamValid(MultipleRankStream multipleRankStream) {
        if (!multipleRankStream.isSuccessed()) {
            YXLog.e(this.TAG, multipleRankStream.getError().toString());
        }
        return multipleRankStream.isSuccessed() && multipleRankStream.getRankInfoList() != null;
    }

    /**
     * Restarts the single rank watch for CONCEPT_ALL, INDUSTRY_ALL, HS_ALL and CONNECT_ALL. HS_ALL
     * uses the sort type of the chosen rank index, with autoReloadRank as a flag. Each emission is
     * applied to rankMap in doOnNext before onNext calls rebuildList, so the rebuild sees the new
     * data.
     */
    private void requestRankStreams() {
        if (this.rankDisposable != null && !this.rankDisposable.isDisposed()) {
            this.rankDisposable.dispose();
        }
        int hSQuotePermission = SingleManager.getUserInfo().getHSQuotePermission();
        ArrayList rankInfos = new ArrayList();
        rankInfos.add(new RankInfo("hs", "CONCEPT_ALL", 1, 1, 0, 6, 0, hSQuotePermission));
        rankInfos.add(new RankInfo("hs", "INDUSTRY_ALL", 1, 1, 0, 6, 0, hSQuotePermission));
        rankInfos.add(new RankInfo("hs", "HS_ALL", RankIndexFormatter.getSortType(this.marketAdapter.getRankIndex()), this.autoReloadRank ? 1 : 0, 0, 5, 0, hSQuotePermission));
        rankInfos.add(new RankInfo("hs", "CONNECT_ALL", 1, 1, 0, 5, 0, hSQuotePermission));
        // Permission 1 watches with frequency 0; any other value uses the rank refresh setting.
        // handleRankStream and then rebuildList run on the main thread.
        QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildMultipleRankStream("hsmarketfragment", rankInfos), hSQuotePermission == 1 ? 0 : GlobalSettingManager.get().getMarketRankRefreshFreq())
                .filter(stream -> isRankStreamValid(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> handleRankStream(stream)).subscribe(new NextObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The disposable is stored in both places so that either dispose or the next
                // requestRankStreams can stop this watch.
                HSMarketFragment.this.compositeDisposable.add(disposable);
                HSMarketFragment.this.rankDisposable = disposable;
            }

            @Override
            public void onNext(Object o) {
                HSMarketFragment.this.rebuildList();
            }

            @Override
            public void onError(Throwable th) {
                YXLog.e(HSMarketFragment.this.TAG, th.toString());
            }
        });
    }

    /**
     * Permission sets the realtime watch's frequency and push subscription. Permission 0 uses the
     * delayed-quote frequency without subscription, 1 uses frequency 0 without subscription, and
     * any other value uses the resend frequency with subscription on. The trend watch uses
     * frequency 0 for permission 1 and the trend setting otherwise. Both subscriptions join
     * compositeDisposable.
     */
    private void watchRealtimeStreams(int permission) {
        int realtimeFreq;
        SubscribableStream realtimeStream = QuoteManager.buildRealtimeStream(this.indexBean.getStocks(), 1, permission);
        int trendFreq = 0;
        if (permission == 0) {
            realtimeFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            realtimeStream.setSubscribeEnable(false);
        } else if (permission == 1) {
            realtimeStream.setSubscribeEnable(false);
            realtimeFreq = 0;
        } else {
            realtimeFreq = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream.setSubscribeEnable(true);
        }
        this.compositeDisposable.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, realtimeFreq)
                .filter(stream -> isRealtimeValid(stream))
                .compose(RxSchedulers.io_main()).compose(bindToLifecycle())
                .subscribe(stream -> onRealtimeStream((RealtimeStream) stream), Throwable::printStackTrace));
        MultipleTimeSharingStream trendStream = QuoteManager.buildMultipleTimeSharingStream(this.indexBean.getStocks(), 1, permission);
        if (permission != 1) {
            trendFreq = GlobalSettingManager.get().getTrendFreq();
        }
        this.compositeDisposable.add(QuoteModelHelper.getQuoteManager().beginWatchStream(trendStream, trendFreq)
                .filter(stream -> isTrendSuccess(stream))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onTrendUpdated(stream)));
    }

    private static boolean isTrendSuccess(MultipleTimeSharingStream multipleTimeSharingStream) {
        return multipleTimeSharingStream.isSuccessed();
    }

    /**
     * Writes each index trend into indexBean under its stock key and rebinds the index pager at
     * position 0 when autoRefresh is on.
     */
    private void onTrendUpdated(MultipleTimeSharingStream multipleTimeSharingStream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : multipleTimeSharingStream.getDataInfos().entrySet()) {
            this.indexBean.updateTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if (this.autoRefresh) {
            this.adapter.notifyItemChanged(0);
        }
    }

    /**
     * The tick value is ignored; each tick builds a new MarketLoader and issues the same query.
     */
    private static ObservableSource queryFinanceInfo(Long tick) {
        return new MarketLoader().queryScmFinanceInfo("2");
    }

    private static boolean isResponseSuccess(BaseResponse baseResponse) {
        return baseResponse.isSuccess();
    }

    private static String getStockId(Stock stock) {
        return stock.getId();
    }

    private static void finishRefresh(RefreshLayout layout) {
        layout.finishRefresh();
    }

    /**
     * Stops the refresh spinner right away on the UI thread instead of waiting for data, then
     * calls refreshAll.
     */
    @Override
    public void onRefresh(RefreshLayout layout) {
        getActivity().runOnUiThread(() -> finishRefresh(layout));
        refreshAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping clears the subscriptions just as hiding does; they start again only through
        // refreshAll.
        dispose();
    }

    /**
     * Logged-in users open MonitorElfActivity directly; others go to login first, and
     * onLoginResult opens it afterwards.
     */
    private void onMonitorClick(View view) {
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(this.mActivity, 2);
        } else {
            ((BaseActivity) this.mActivity).startActivityForResult(new Intent(this.mActivity, LoginActivity.class),
                    (activity, requestCode, resultCode, intent) -> onLoginResult(activity, requestCode, resultCode, intent));
        }
    }

    /**
     * Passes the market, sort type, sort direction, the tab's tag as plate code and its title to
     * StockRankListActivity.
     */
    private void openRankListActivity(MarketTab marketTab, int sortType, boolean ascending) {
        Intent intent = new Intent(this.mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs").putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", ascending).putExtra("platecode", marketTab.getTag()).putExtra("title", marketTab.getTitle());
        this.mActivity.startActivity(intent);
    }

    /**
     * These package-level static accessors let the click observer classes reach the fragment's
     * private state and methods.
     */
    static void openRankList(HSMarketFragment fragment, MarketTab marketTab, int sortType, boolean ascending) {
        fragment.openRankListActivity(marketTab, sortType, ascending);
    }

    static MarketTopAdapterSelector getMarketAdapter(HSMarketFragment fragment) {
        return fragment.marketAdapter;
    }

    static boolean isRefreshPending(HSMarketFragment fragment) {
        return fragment.autoReloadRank;
    }

    static void refreshEtfRank(HSMarketFragment fragment) {
        fragment.openEtfRank();
    }

    private void onLoginResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
        // Opens only when the result is OK and the user is now logged in.
        if (resultCode != Activity.RESULT_OK || !SingleManager.getUserInfo().isLogin()) {
            return;
        }
        MonitorElfActivity.start(this.mActivity, 2);
    }
}
