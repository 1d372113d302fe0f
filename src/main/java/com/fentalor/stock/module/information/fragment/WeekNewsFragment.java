/*
 * Shows a news-flash list with one radio button per supported market, paging pages from
 * InformationLoader, keeping the first page in NewsCache for offline display, and filling in live
 * quotes for each item's related stocks. The first time the fragment becomes visible,
 * onVisibleChange calls onFirstLoad, which shows the cache and then requests from the network. A
 * market change, pull-to-refresh or retry resets offset and requestTime and calls requestNews.
 * Load-more calls requestNews with the current offset, and each response replaces or extends
 * newsList, the list the adapter shows. When scrolling stops, watchStockQuotes subscribes to
 * realtime quotes for the visible range, and applyQuotes writes them into the items and their
 * visible rows.
 */
package com.fentalor.stock.module.information.fragment;

import com.yx.basic.BuildConfig;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentWeekNewsBinding;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.adapter.SeventDaysNewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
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

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class WeekNewsFragment extends BaseBindFragment<FragmentWeekNewsBinding> implements Refreshable {

    /**
     * Issues the paged news-flash request. It is the only network source for the list.
     */
    InformationLoader informationLoader = new InformationLoader();

    /**
     * Built over newsList in initBaseView, so changes to newsList show only after a
     * notifyDataSetChanged call.
     */
    private SeventDaysNewsAdapter newsAdapter;

    /**
     * First position of the visible range that was last handled when scrolling stopped. It is
     * compared with the next stop to decide whether to resubscribe.
     */
    private int firstVisiblePosition = 0;

    /**
     * Starts at -1 so the first scroll stop always counts as a jump: any first position of 0 or
     * more is greater than -1.
     */
    private int lastVisiblePosition = -1;

    /**
     * Paging cursor. 0 means the next response replaces the list. After each non-empty page it
     * takes the offset returned by the server, not offset plus page size.
     */
    private int offset = 0;

    /**
     * Market of the selected tab, sent with each request. onMarketChecked sets it to "hk", "us" or
     * "a".
     */
    private String market = "hk";

    /**
     * Makes onFirstLoad run once per view. onDestroyView clears it so a recreated view loads
     * again.
     */
    private boolean hasLoaded = false;

    /**
     * Request time in whole seconds. It is renewed only on reload, so every load-more page of one
     * session is requested against the same time.
     */
    private long requestTime = System.currentTimeMillis() / 1000;

    /**
     * Sent with each request. This class only ever assigns it null.
     */
    private String keyword;

    /**
     * The single live quote subscription. Each watchStockQuotes call that finds streams disposes
     * it and replaces it.
     */
    private Disposable streamSubscription;

    /**
     * Backing list shared with newsAdapter. It is filled from the cache, from first pages and from
     * appended pages.
     */
    private ArrayList<NewsFlash> newsList = new ArrayList<>();


    /**
     * Cached items appear at once. The network request follows only when NEWS_FAST_HK passes
     * isSupportFeaturesOr.
     */
    protected void onFirstLoad() {
        // 加载本地缓存数据，离线数据
        loadCachedNews();

        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.NEWS_FAST_HK)) {
            requestNews();
        }
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);

        mViewBinding.statusView.setTimeoutText(R.string.fail_got_data);
        mViewBinding.statusView.setErrorText(R.string.fail_got_data);
        mViewBinding.statusView.setErrorSrc(R.drawable.ic_timeout_light);
        mViewBinding.statusView.setEmptySrc(R.drawable.ic_empty_news_light);
        mViewBinding.statusView.setEmptyText(R.string.refresh_news_no);

        // Retry from the error or timeout view shows the loading view and refetches from offset 0.
        mViewBinding.statusView.setOnReloadListener(this::showLoadingAndReload);

        updateBackground();


        // Set before the check call below, so checking the default button can go through
        // onMarketChecked, which sets market and reloads.
        mViewBinding.radioGroup.setOnCheckedChangeListener(checkedListener);

        // Buttons for unsupported markets are removed, so the buttons that remain, and their
        // order, decide which market becomes the default.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_HK)) {
            View marketRadio = mViewBinding.radioGroup.findViewById(R.id.radio_hk);
            mViewBinding.radioGroup.removeView(marketRadio);
        }

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_US)) {
            View marketRadio = mViewBinding.radioGroup.findViewById(R.id.radio_us);
            mViewBinding.radioGroup.removeView(marketRadio);
        }

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_CN)) {
            View marketRadio = mViewBinding.radioGroup.findViewById(R.id.radio_hs);
            mViewBinding.radioGroup.removeView(marketRadio);
        } else {
            //  只有中国， 显示整个中国的。
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)
                    && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
                // Only when the CN market is shown under OPTIONAL_ZHT without OPTIONAL_CN. The
                // label then depends on whether the build's app type matches either FUCHANG
                // organization.
                mViewBinding.radioHs.setText(ResourceUtil.getStringFromTop(Organization.FUCHANG.getAppType() == BuildConfig.APP_TYPE ||
                        Organization.FUCHANG_HS.getAppType() == BuildConfig.APP_TYPE ? R.string.hs_stock : R.string.cn_shares_all));
            }
        }

        // The first remaining button becomes the selected market. At least one of the three market
        // features must be supported, or child is null here.
        View child = mViewBinding.radioGroup.getChildAt(0);
        mViewBinding.radioGroup.check(child.getId());

        mViewBinding.rcyList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));


        // Pull-to-refresh restarts from offset 0. Load-more continues from the stored offset.
        mViewBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 加载更多都使用 offset
                setKeyword(WeekNewsFragment.this, null);

                // Keeps offset and requestTime, so the next page continues the current session.
                requestNewsOf(WeekNewsFragment.this);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets offset, keyword and requestTime, so the response replaces the list.
                reloadNewsOf(WeekNewsFragment.this);
            }
        });

        newsAdapter = new SeventDaysNewsAdapter(mActivity, newsList);
        mViewBinding.rcyList.setAdapter(newsAdapter);
        // Adds the listeners that update the sticky time header and resubscribe quotes when
        // scrolling stops.
        addScrollListeners();
        adjustListMargins();
    }

    private void adjustListMargins() {
        // The cast requires rcyList to sit in a FrameLayout. Both side margins become 18dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewBinding.rcyList.getLayoutParams();
        params.setMargins(DensityUtils.dpToPx(18.0F), 0, DensityUtils.dpToPx(18.0F), 0);
        mViewBinding.rcyList.setLayoutParams(params);
    }

    /**
     * Static forwarders give code in the same package access to private members.
     */
    static void requestNewsOf(WeekNewsFragment fragment) {
        fragment.requestNews();
    }

    private void requestNews() {

        // Builds a comma list of all supported markets, separate from the selected market. With
        // all three features it gives "hk,us,sz,sh", and with only CN it gives "sz,sh".
        StringBuilder marketBuilder = new StringBuilder();
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_HK)) {
            marketBuilder.append("hk");
        }
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_US)) {
            if (marketBuilder.length() > 0) marketBuilder.append(",");
            marketBuilder.append("us");
        }
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_CN)) {
            if (marketBuilder.length() > 0) marketBuilder.append(",");
            marketBuilder.append("sz");
            marketBuilder.append(",");
            marketBuilder.append("sh");
        }

        // Sent as 1 when OPTIONAL_ZHT is supported without OPTIONAL_CN, and as 0 otherwise.
        final boolean isZht = featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT)
                && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN);

        // Snapshot of the cursor this page was requested for. onNext compares it with the live
        // offset.
        final int requestOffset = offset;

        // Pages hold 30 items. bindToLifecycle ties the subscription to the fragment's lifecycle.
        informationLoader.getNewsFlashList(offset, requestTime, 30, keyword, market,
                marketBuilder.toString(),
                isZht ? 1 : 0)
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                        // A failed request leaves any cached or earlier items in place. With an
                        // empty list it shows the error view when a network is connected, and the
                        // timeout view when none is.
                        if (newsAdapter.getItemCount() == 0) {
                            if (NetUtil.isNetWorkConnected(mActivity)) {
                                mViewBinding.statusView.showErrorView();
                            } else {
                                mViewBinding.statusView.showTimeoutView();
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // For example, a load-more for offset 30 is in flight when a
                        // pull-to-refresh sets offset to 0. The late page arrives with
                        // requestOffset 30 and is dropped.
                        super.onNext(response);
                        // A page requested for an offset that has since changed belongs to an
                        // older list and is not applied.
                        if (requestOffset != offset) {
                            return;
                        }
                        if (response.isSuccess() && response.getData() != null) {
                            List<NewsFlash> newsFlashes = ((NewsFlashListResponse) response.getData()).getNewsFlashList();
                            if (newsFlashes != null && !newsFlashes.isEmpty()) {
                                // Only a first page replaces the list and the cache. It then
                                // subscribes quotes for every item, clipped to the adapter's
                                // count.
                                if (offset == 0) {
                                    newsList.clear();
                                    newsList.addAll(newsFlashes);

                                    NewsCache.saveFlashNews(newsFlashes);

                                    watchStockQuotes(0, newsList.size());
                                } else {
                                    newsList.addAll(newsFlashes);
                                }

                                // Recomputed over the whole list, because the header flag of an
                                // appended page's first item depends on the last item of the page
                                // before it.
                                markTitleBars(newsList);

                                offset = ((NewsFlashListResponse) response.getData()).getOffset();
                                mViewBinding.statusView.showSuccessView();
                                newsAdapter.notifyDataSetChanged();

                                // Counted per received page, for refreshes and load-mores alike.
                                trackHkStock(newsFlashes);
                            } else {
                                // 如果是 0 ， 那就是没数据
                                if (offset == 0) {
                                    Tip.showToastRes(R.string.empty_default);
                                    // The same empty or null list is then passed to the cache,
                                    // which replaces the cached first page.
                                    mViewBinding.statusView.showEmptyView();
                                    // 缓存为空
                                    NewsCache.saveFlashNews(newsFlashes);
                                } else {
                                    // no more data
                                    // has no more
                                    Tip.showToastRes(R.string.has_no_more);
                                    mViewBinding.statusView.showSuccessView();
                                }
                            }
                        } else {
                            // Shows the server's message, or a default text when it has none. The
                            // current items stay, and the error view appears only when the list is
                            // empty.
                            Tip.showToastText(StockUtils2.getTextOrDefault(response.getMsg(), R.string.empty_default));

                            if (newsAdapter.getItemCount() == 0) {
                                mViewBinding.statusView.showErrorView();
                            }
                        }
                        // Both indicators are finished, whichever gesture started the request.
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                    }
                });
    }


    /**
     * Scans until the first related stock that is an HK stock and then stops. A page records at
     * most one tracker event.
     */
    private void trackHkStock(List<NewsFlash> newsFlashes) {
        if (newsFlashes == null || newsFlashes.isEmpty()) {
            return;
        }
        boolean containsHk = false;
        for (NewsFlash flash : newsFlashes) {
            List<NewsBean.RelationStock> stocks = flash.getRelationStocks();
            if (stocks != null && !stocks.isEmpty()) {
                for (NewsBean.RelationStock stock : stocks) {
                    if (stock.isHKStock()) {
                        containsHk = true;
                        break;
                    }
                }
            }
            if (containsHk) {
                break;
            }
        }
        // 列表上面有港股累加一次，不区分刷新还是加载更多
        if (containsHk) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-Express-HK");
        }
    }

    private void loadCachedNews() {
        // The cached JSON is parsed by Gson into a List of NewsFlash. It replaces the list, and a
        // cache that is null or empty leaves the list unchanged.
        String cache = NewsCache.getFlashNews();
        if (!TextUtils.isEmpty(cache)) {
            List<NewsFlash> cacheList = SingleManager.getGson().fromJson(cache, new TypeToken<List<NewsFlash>>() {
            }.getType());

            newsList.clear();
            newsList.addAll(cacheList);
            newsAdapter.notifyDataSetChanged();
            mViewBinding.statusView.showSuccessView();
        }
    }

    private void updateBackground() {
        mViewBinding.refreshLayout.setBackgroundColor(
                ResourceUtil.getColor(mActivity, R.color.grayBackground));
    }


    /**
     * Flags the first item and each item whose publish day, as yyyyMMdd, differs from the previous
     * item's. Items on days A, A and B get true, false and true.
     */
    private void markTitleBars(List<NewsFlash> newsFlashes) {
        for (int i = 0; i < newsFlashes.size(); i++) {
            if (i == 0) {
                newsFlashes.get(i).setTitleBar(true);
            } else {
                NewsFlash previous = newsFlashes.get(i-1);
                NewsFlash current = newsFlashes.get(i);
                boolean previousIsSameDay = TextUtils.equals(DateUtil.getStrTimeFormat(previous.getPublishTime(), "yyyyMMdd"), DateUtil.getStrTimeFormat(current.getPublishTime(), "yyyyMMdd"));
                current.setTitleBar(!previousIsSameDay);
            }
        }
    }

    /**
     * Collects related stocks of items in the range [startIndex, endIndex), splits them into US,
     * HK and HS groups, and opens one realtime stream per group using that market's permission. It
     * then merges the streams into one subscription that replaces the previous one.
     */
    protected void watchStockQuotes(int startIndex, int endIndex) {
        List<Stock> stocks = new ArrayList<>();
        // The end is clipped to the adapter's count. For example, (0, 100) with 45 items scans
        // positions 0 to 44.
        for (int i = startIndex; i < endIndex && i < newsAdapter.getItemCount(); i++) {
            List<NewsBean.RelationStock> relationStocks = newsList.get(i).getRelationStocks();
            if (relationStocks == null || relationStocks.isEmpty()) {
                continue;
            }
            for (NewsBean.RelationStock stock : relationStocks) {
                // Related stocks that lack a market or a code are skipped.
                if (!TextUtils.isEmpty(stock.getMarket()) && !TextUtils.isEmpty(stock.getCode())) {
                    stocks.add(Stock.newStock(stock.getMarket(), stock.getCode()));
                }
            }
        }

        if (stocks.isEmpty()) {
            return;
        }

        // 按照市场分类
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> hsStocks = new ArrayList<>();

        // Stocks that are in none of the three markets are dropped.
        for (Stock s : stocks) {
            if (s != null) {
                if (s.isUSStock()) {
                    usStocks.add(s);
                } else if (s.isHKStock()) {
                    hkStocks.add(s);
                } else if (s.isHSStock()) {
                    hsStocks.add(s);
                }
            }
        }

        List<Observable<RealtimeStream>> streams = new ArrayList<>();
        // HK quotes are not requested when isPayPreTimes is true.
        if (!hkStocks.isEmpty() && !SingleManager.getFeatureStrategy().isPayPreTimes()) {
            RealtimeStream stream = QuoteManager.buildRealtimeStream(hkStocks,
                    1,
                    false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(stream));
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream stream = QuoteManager.buildRealtimeStream(usStocks,
                    1,
                    false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(stream));
        }
        if (!hsStocks.isEmpty()) {
            RealtimeStream stream = QuoteManager.buildRealtimeStream(hsStocks,
                    1,
                    false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(stream));
        }

        // When no group yields a stream, the existing subscription is kept.
        if (streams.size() <= 0) {
            return;
        }

        // 之前的取消了
        if (streamSubscription != null && !streamSubscription.isDisposed()) {
            streamSubscription.dispose();
        }

        // mergeArrayDelayError holds back an error from one stream until the other streams end.
        // The subscription ends at the fragment's STOP event. Only successful data-source updates
        // that carry infos pass, and they are delivered on the main thread because applyQuotes
        // changes views.
        streamSubscription = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(WeekNewsFragment::hasQuoteInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> applyQuotes(startIndex, endIndex, s), this::logError);

    }

    private static boolean hasQuoteInfo(RealtimeStream s) {
        return s.getInfos() != null && s.getInfos().size() > 0;
    }

    private void logError(Throwable e) {
        YXLog.e(TAG, e.getLocalizedMessage());
    }

    /**
     * For each quote, scans the captured range for related stocks with the same market and code.
     * It stores the change and name on each matching stock, and restyles the row whose view has
     * that stock's tag. When the row is off screen, findViewWithTag returns null and only the
     * stock object changes.
     */
    private void applyQuotes(int startIndex, int endIndex, RealtimeStream s) {
        List<QuoteInfo> quotes = s.getInfos();
        if (quotes != null && quotes.size() > 0) {
            for (QuoteInfo info : s.getInfos()) {
                for (int i = startIndex; i < endIndex && i < newsAdapter.getItemCount(); i++) {
                    List<NewsBean.RelationStock> relationStocks = newsList.get(i).getRelationStocks();
                    if (relationStocks == null) {
                        continue;
                    }
                    for (NewsBean.RelationStock stock : relationStocks) {
                        String code = stock.getCode();
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        if (TextUtils.equals(info.getStock().getMarket(), stock.getMarket()) && TextUtils.equals(info.getStock().getCode(), code)) {
                            // Scaled by 100 and truncated toward zero. A roc of 1.236 is stored as
                            // 123 and shown as 1.23 through the division by 100 below, and -1.239
                            // becomes -123.
                            int roc = (int) (info.getQuote_data().getRoc() * 100.0);
                            stock.setChg(roc);
                            stock.setName(info.getStock().getName());
                            // 更新 item 视图
                            View view = mViewBinding.rcyList.findViewWithTag(stock.getMarket() + stock.getCode() + i);
                            if (view != null) {
                                TextView stockNameTv = view.findViewById(R.id.stock_name_tv);
                                TextView stockChgTv = view.findViewById(R.id.stock_chg_tv);
                                TextView stockCodeTv = view.findViewById(R.id.stock_code_tv);
                                stockNameTv.setText(stock.getName());
                                // The sign is included and the value is shown with two decimals.
                                // The name, change and code all take the color chosen for the sign
                                // of the change.
                                stockChgTv.setText(Utils.reBuildNumWidthSign(2, stock.getChg()/100d) + "%");
                                stockNameTv.setTextColor(StockUtils2.getPriceTextColor(stock.getChg()));
                                stockChgTv.setTextColor(StockUtils2.getPriceTextColor(stock.getChg()));
                                stockCodeTv.setText(String.format(mActivity.getResources().getString(R.string.conmon_code_string), stock.getCode()));
                                stockCodeTv.setTextColor(StockUtils2.getPriceTextColor(stock.getChg()));
                            }

                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next time the recreated view becomes visible, onFirstLoad runs again.
        hasLoaded = false;
    }

    @Override
    protected void onSkinChanged(boolean isDarkSkin) {
        super.onSkinChanged(isDarkSkin);

        updateBackground();
    }

    /**
     * The first listener updates the sticky time on every scroll. The second listener resubscribes
     * quotes when scrolling stops.
     */
    protected void addScrollListeners() {
        mViewBinding.rcyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (!(layoutManager instanceof LinearLayoutManager)) return;

                int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (firstPosition == RecyclerView.NO_POSITION) return;

                // 滚动的时候
                mViewBinding.tvStickTime.setText(DateUtil.getStickTimeStr(newsList.get(firstPosition).getPublishTime() / 1000L));
            }
        });
        mViewBinding.rcyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so quotes are requested only after
                // scrolling has stopped.
                if (newState == 0) {
                    // 滑动停止时， 请求行情
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (firstPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The new range has no overlap with the last one, for example 5 to 12 followed
                    // by 20 to 27. The new range is stored and watched.
                    if (firstPosition > lastVisiblePosition || lastPosition < firstVisiblePosition) {
                        // 没有重合部分，可以理解为位置发生瞬移
                        lastVisiblePosition = lastPosition;
                        // On overlap, an unchanged last position returns without storing a new
                        // first position. Any other last position, for example 8 to 15 after 5 to
                        // 12, watches 8 to 16 exclusive.
                        firstVisiblePosition = firstPosition;
                        watchStockQuotes(firstPosition, lastPosition + 1);
                    } else {
                        // 有重合部分
                        if (lastPosition == lastVisiblePosition) {
                            // 底部重合，不处理
                            return;
                        } else if (lastPosition > lastVisiblePosition) {
                            // lastPosition大， 代表向下滑。
                            watchStockQuotes(firstPosition, lastPosition + 1);
                        } else {
                            // 向上滑
                            watchStockQuotes(firstPosition, lastPosition + 1);
                        }
                        // The ranges are stored only after overlap cases that resubscribe.
                        lastVisiblePosition = lastPosition;
                        firstVisiblePosition = firstPosition;

                    }

                }
            }
        });
    }


    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);

        // Loads only on the first visible change of each view.
        if (visible && !hasLoaded) {
            hasLoaded = true;
            onFirstLoad();
        }
    }


    /**
     * Assigned when the fragment is constructed, so it already exists when initBaseView attaches
     * it.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = this::onMarketChecked;

    private void onMarketChecked(RadioGroup radioGroup, int checkedId) {
        // Ignores ids that do not belong to this group, such as -1, which the group reports when
        // its check is cleared.
        if (mViewBinding.radioGroup.findViewById(checkedId) == null) {
            return;
        }
        // Acts only for a real id whose button is now checked.
        if (checkedId <= 0 || !((RadioButton) mViewBinding.radioGroup.findViewById(checkedId)).isChecked()) {
            return;
        }
        if (checkedId == R.id.radio_hk) {
            market = "hk";
        } else if (checkedId == R.id.radio_us) {
            market = "us";
        } else if (checkedId == R.id.radio_hs) {
            // The CN tab sends "a" as the selected market. The separate market list still sends
            // "sz,sh".
            market = "a";
        }

        // 重置滚动条位置，重新请求新闻列表
        scrollToTopAndReload();
    }

    /**
     * Scrolls to the top first, so the replacing first page is shown from its start.
     */
    private void scrollToTopAndReload() {
        mViewBinding.rcyList.scrollToPosition(0);
        reloadNews();
    }

    static void reloadNewsOf(WeekNewsFragment fragment) {
        fragment.reloadNews();
    }

    /**
     * The refresh indicator is finished on the UI thread. The list is not cleared here: the
     * offset-0 response replaces it, and any pending response for a later offset is dropped
     * because offset changed.
     */
    private void reloadNews() {
        mActivity.runOnUiThread(this::finishRefresh);

        offset = 0;
        keyword = null;
        requestTime = System.currentTimeMillis() / 1000;
        requestNews();
    }

    /**
     * Unlike reloadNews, it keeps keyword and shows the loading view until the response or error
     * arrives.
     */
    private void showLoadingAndReload() {
        mViewBinding.statusView.showLoadingView();

        offset = 0;
        requestTime = System.currentTimeMillis() / 1000;
        requestNews();
    }

    private void finishRefresh() {
        mViewBinding.refreshLayout.finishRefresh();
    }

    /**
     * Refreshable entry point. It behaves like a pull-to-refresh.
     */
    @Override
    public void refreshData() {
        // 重新请求
        reloadNews();
    }

    /**
     * Package-level accessors that read and write this fragment's private paging, list and scroll
     * state.
     */
    static int getOffset(WeekNewsFragment fragment) {
        return fragment.offset;
    }

    static void markTitleBarsOf(WeekNewsFragment fragment, List<NewsFlash> newsFlashes) {
        fragment.markTitleBars(newsFlashes);
    }

    static SeventDaysNewsAdapter getNewsAdapter(WeekNewsFragment fragment) {
        return fragment.newsAdapter;
    }

    static void trackNewsStocks(WeekNewsFragment fragment, List<NewsFlash> newsFlashes) {
        fragment.trackHkStock(newsFlashes);
    }

    static void setOffset(WeekNewsFragment fragment, int offset) {
        fragment.offset = offset;
    }

    static ArrayList<NewsFlash> getNewsList(WeekNewsFragment fragment) {
        return fragment.newsList;
    }

    static int getFirstVisiblePosition(WeekNewsFragment fragment) {
        return fragment.firstVisiblePosition;
    }
    static void setFirstVisiblePosition(WeekNewsFragment fragment, int firstVisiblePosition) {
        fragment.firstVisiblePosition = firstVisiblePosition;
    }

    static int getLastVisiblePosition(WeekNewsFragment fragment) {
        return fragment.lastVisiblePosition;
    }

    static void setLastVisiblePosition(WeekNewsFragment fragment, int lastVisiblePosition) {
        fragment.lastVisiblePosition = lastVisiblePosition;
    }

    /**
     * Load-more calls this with null before each request.
     */
    static void setKeyword(WeekNewsFragment fragment, String keyword) {
        fragment.keyword = keyword;
    }
}
