/*
 * Shows a recommended-news feed whose rows are a banner, a flash-news ticker and news items,
 * filled from a cached copy first and then from paged network requests. requestNews fetches a page
 * with requestBody as its cursor (a top flag plus the last score), puts the results into newsList,
 * and refreshAdapterData rebuilds displayItems, the one list the main adapter holds, in banner,
 * flash, news order while switching the state layout. When scrolling settles, the related stocks
 * of the visible news rows are watched for realtime quotes, and each update rewrites a row's
 * change value before the list redraws. The flash ticker is a self-reposting UI-thread runnable
 * that animates a vertical offset, posted only while the fragment is visible and more than one
 * flash item exists. initBaseView must run before any refresh or state call, since those use the
 * views it looks up.
 */
package com.fentalor.stock.module.information.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.bean.FlashNewsBean;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.PendingPairBuffer;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.banner.BannerHelper;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import app.stockui.NameFormatUtil;
import kotlin.Unit;
import app.lang2.AppLanguage;
import app.lang2.ConfigChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import binding.ViewClicks;

import lg.NewsReadStore;

import ai.AiViewHelper;

import observer.ResponseObserver;

import com.trello.rxlifecycle4.android.FragmentEvent;

public class RecommendMainFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, ConfigChangeListener {

    /**
     * Handle of the in-flight news request. requestNews disposes it before starting another, so
     * only the latest request can still deliver a response into newsList.
     */
    private Disposable requestDisposable;
    private StateLayout stateLayout;
    private RecyclerView newsRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Outer feed adapter. It picks a binder for each row by the row object's class and shows
     * whatever displayItems holds.
     */
    private SlimAdapter mainAdapter;
    /**
     * Created the first time the flash row is bound to a RecyclerView that has no adapter yet;
     * later binds reuse it.
     */
    private SlimAdapter flashAdapter;
    private BannerListBean bannerListBean;
    /**
     * Backing list given to the banner in setupBannerAdapter. fillBanner clears and refills it in
     * place, so the banner keeps reading the same list object.
     */
    private List bannerItems = new ArrayList();
    /**
     * Handed to mainAdapter once in setupAdapter and afterwards only cleared and refilled in
     * place, so a notify call is enough for the adapter to see changes.
     */
    private List displayItems = new ArrayList();

    /**
     * Loaded news in feed order. A top request replaces it and a load-more request appends to it.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    private FlashNewsBean flashNews = new FlashNewsBean();
    /**
     * Paging cursor sent with every request: the top flag plus the score of the last item
     * received.
     */
    private CommendNewsRequestBody requestBody = new CommendNewsRequestBody(true);
    private LinearLayoutManager newsLayoutManager;
    /**
     * First and last adapter positions seen at the previous idle scroll. The starting value of -1
     * for the last position makes the first idle check fail the overlap test, so the first settle
     * always subscribes.
     */
    private int visibleFirstPosition = 0;
    protected int lastVisiblePosition = -1;
    /**
     * Set when a non-empty cached banner or news string is found, even if parsing it yields no
     * items.
     */
    protected boolean hasCachedData = false;
    /**
     * Overwritten in onCreate and onChanged from AppLanguage. It goes into every request, must
     * match the cached language for cached news to be used, and a value of 0 selects the "abs"
     * sort mode.
     */
    private int langType = Global.getAppLangType();
    private int initialPage = 1;
    /**
     * Current quote subscription for the visible range; disposed only when a new observable
     * replaces it, or by its STOP binding.
     */
    private Disposable quoteDisposable;

    /**
     * Pixel distance a flash row scrolls per tick. The animator runs from 0 to this value, and
     * onFlashScrollUpdate only snaps to the next row on a frame whose value equals it exactly.
     */
    protected int flashScrollHeight = UIUtil.dip2px(68);

    /**
     * Delay between flash ticks, used both for the first post and for each repost.
     */
    protected long flashIntervalMs = 5000;

    protected long flashDurationMs = 1000;

    /**
     * Flash ticker layout manager that refuses vertical scrolling by the user, so only the
     * scrollToPosition calls in onFlashScrollUpdate move the ticker.
     */
    private LinearLayoutManager expressLayoutManager = null;

    /**
     * Makes the first visible moment after a view is created trigger a single network refresh.
     * onDestroyView clears it, so a recreated view refreshes again.
     */
    private boolean hasRefreshed = false;

    private void logError(Throwable localizedMessage) {
        YXLog.e(TAG, localizedMessage.getLocalizedMessage());
    }

    /**
     * Copies the list into bannerItems, or hides the banner when the list is null or empty. With
     * one item it stops turning, disables swiping and hides the indicator; with two or more it
     * turns at the 5000 interval, allows swiping and shows the ordinary indicator.
     */
    private void fillBanner(CustomBanner banner, List<BannerData> list) {
        if (list != null && !list.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            bannerItems.clear();
            bannerItems.addAll(list);
            if (list.size() == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the banner to bannerItems. Looping and page width are delegated to BannerHelper, and a
     * page click passes the item's jump type, step URL and news id to StockUtils2.showAdBanner.
     */
    private void setupBannerAdapter(CustomBanner banner) {
        banner.setPages(new CustomBanner.BannerPageAdapter<BannerData>() {
            @Override
            public boolean isLoop() {
                return BannerHelper.isLoopEnabled(this);
            }

            @Override
            public float getPageWidth(int i) {
                return BannerHelper.getPageWidth(this, i);
            }

            @Override
            public void bindView(Context context, View view, int i, BannerData bannerData) {
                ImageView bannerIcon = view.findViewById(R.id.banner_image_iv);
                TextView tagView = view.findViewById(R.id.banner_tag_tv);
                TextView nameView = view.findViewById(R.id.banner_name_tv);
                if (bannerData != null) {
                    // An empty tag hides the tag view; any other tag is cut by
                    // NameFormatUtil.truncate with a limit of 12.
                    if (TextUtils.isEmpty(bannerData.getTag())) {
                        tagView.setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText(NameFormatUtil.truncate(bannerData.getTag(), 12));
                    }
                    nameView.setText(bannerData.getBannerTitle());
                    // Picture is loaded with 4dp rounded corners and the 4:1 placeholder drawable.
                    GlideUtil.loadRounded(mActivity, bannerData.getPictureUrl(), UIUtil.dip2px(4.0F),
                            R.drawable.banner_placeholder_4_1, bannerIcon);
                }
            }

            @Override
            public View createView(Context context, int i) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }
        }, bannerItems);

        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener<BannerData>() {
            @Override
            public void onPageSelected(int i, BannerData data) {
            }

            @Override
            public void onPageClick(int i, BannerData data) {
                StockUtils2.showAdBanner(mActivity, data.getNewsJumpType(), data.getStepUrl(), data.getNewsId());
            }
        });
        // In bindBanner this 10000 interval is set before fillBanner runs, so for a non-empty list
        // fillBanner's stop or 5000 setting is the one that remains.
        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }

    /**
     * Each animation frame pulls row n up by the animated value. For example, halfway through a
     * 68dp tick, row n sits about 34dp above its normal place. On the final frame the view snaps
     * to row n + 1 at offset 0, so the next tick starts exactly on a row boundary.
     */
    private void onFlashScrollUpdate(int n, boolean wrapsToStart, ValueAnimator valueAnimator) {
        int intValue = (int) valueAnimator.getAnimatedValue();
        expressLayoutManager.scrollToPositionWithOffset(n, -intValue);
        if (intValue == flashScrollHeight) {
            expressLayoutManager.scrollToPositionWithOffset(n + 1, 0);
        }
        // On the duplicated trailing item, jump back to the start
        if (intValue == flashScrollHeight && wrapsToStart) {
            // Row n + 1 is then the appended copy of item 0, so jumping to position 0 shows the
            // same content and the ticker can go round again.
            expressLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * For each quote in the stream, scans adapter rows from start up to but not including end,
     * capped at the item count. A news row whose first related stock has the quote's stock id gets
     * roc times 100, truncated to an int. For example, roc 1.567 gives 156.7, stored as 156. Only
     * the first related stock of each row is ever updated.
     */
    private void updateStockChange(int start, int end, RealtimeStream realtimeStream) {
        if (realtimeStream.getInfos() != null && !realtimeStream.getInfos().isEmpty()) {
            for (QuoteInfo quoteInfo : realtimeStream.getInfos()) {
                for (int k = start; k < end && k < mainAdapter.getItemCount(); k++) {
                    if (mainAdapter.getItem(k) instanceof NewsBean) {
                        NewsBean newsBean = (NewsBean) mainAdapter.getItem(k);
                        if (newsBean != null && newsBean.getRelationStocks() != null && !newsBean.getRelationStocks().isEmpty()) {
                            NewsBean.RelationStock relationStock = newsBean.getRelationStocks().get(0);
                            if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                                relationStock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the banner is sized and given its adapter before fillBanner sets visibility,
     * turning and indicator from the actual item count.
     */
    private void bindBanner(IViewInjector injector, List<BannerData> items) {
        CustomBanner banner = injector.findViewById(R.id.banner);
        banner.startTurning(5000);
        sizeBanner(banner);
        setupBannerAdapter(banner);
        fillBanner(banner, items);
    }

    /**
     * Returns early if the bound bean or its list is null. The bound bean is the flashNews field
     * itself, because refreshAdapterData adds that object, so the reads of the field below read
     * the same list.
     */
    private void bindFlashNews(FlashNewsBean flashNewsBean, IViewInjector injector) {
        if (flashNewsBean == null) {
            return;
        }
        if (flashNewsBean.getList() == null) {
            return;
        }
        RecyclerView recycleView = injector.findViewById(R.id.express_recycle);
        // A null adapter means this RecyclerView is being set up for the first time. Only then are
        // the non-scrollable manager, the pager snap helper and the flash adapter attached.
        if (recycleView.getAdapter() == null) {
            recycleView.setLayoutManager(expressLayoutManager);
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(recycleView);
            flashAdapter = SlimAdapter.create()
                    .register(R.layout.item_express_flash, NewsFlash.class,
                            (data, inj) -> bindFlashItem(data, inj))
                    .attachTo(recycleView);
        }

        // Example: flash items A, B, C become adapter rows A, B, C, A. A single item, or none,
        // gets no copy.
        if (flashNews.getList() != null && flashNews.getList().size() >= 2) {
            // Append the first item again so the ticker can wrap around seamlessly
            List list = new ArrayList(flashNews.getList());
            list.add(flashNews.getList().get(0));
            flashAdapter.updateData(list);
        } else {
            flashAdapter.updateData(flashNews.getList());
        }
        // Removing the runnable before posting leaves at most one pending tick, so rebinding the
        // row never stacks timers.
        SingleManager.getHandlerTools().removeCallbacksFromUi(flashTickRunnable);
        if (flashNews.getList() != null && flashNews.getList().size() > 1) {
            SingleManager.getHandlerTools().postDelayToUi(flashTickRunnable, flashIntervalMs);
        }
    }

    private void bindFlashItem(NewsFlash item, IViewInjector injector) {
        injector.text(R.id.info_express_title, item.getContent());
        injector.itemView().setOnClickListener(view -> onFlashClick(view));
    }

    /**
     * Does nothing unless the parent fragment is a NewsInformationFragment.
     */
    private void onFlashClick(View view) {
        if (getParentFragment() instanceof NewsInformationFragment) {
            ((NewsInformationFragment) getParentFragment()).scrollToWeekNews();
        }
    }

    /**
     * Run before marking a new boundary, so at most one item carries the history line at a time.
     */
    private void clearHistoryLines() {
        for (NewsBean bean : newsList) {
            bean.setHistoryLine(false);
        }
    }

    /**
     * Records one tracker event for the whole page if any item has any Hong Kong related stock.
     * Scanning stops at the first match; null or empty input records nothing.
     */
    private void trackHkNews(List<NewsBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean hasHkStock = false;
        for (NewsBean bean : list) {
            List<NewsBean.RelationStock> relationStocks = bean.getRelationStocks();
            boolean isHkStock = false;
            if (relationStocks != null && !relationStocks.isEmpty()) {
                for (NewsBean.RelationStock relationStock : relationStocks) {
                    if (relationStock.isHKStock()) {
                        isHkStock = true;
                        break;
                    }
                }
            }
            if (isHkStock) {
                hasHkStock = true;
                break;
            }
        }
        if (hasHkStock) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-News");
        }
    }

    private static boolean hasStreamInfos(RealtimeStream realtimeStream) {
        return realtimeStream.getInfos() != null && !realtimeStream.getInfos().isEmpty();
    }

    /**
     * Each run animates one row and reposts itself after flashIntervalMs, so ticks repeat until
     * the list is null or has one item or fewer. onVisibleChange and bindFlashNews cancel it by
     * removing the callback.
     */
    private Runnable flashTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (flashNews.getList() == null) {
                return;
            } else if (flashNews.getList().size() <= 1) {
                return;
            }
            animateFlashPage();
            SingleManager.getHandlerTools().postDelayToUi(this, flashIntervalMs);
        }
    };

    /**
     * Registers one binder per row class: BannerListBean for the banner, FlashNewsBean for the
     * ticker and NewsBean for a news row. The adapter is then attached to the feed RecyclerView.
     */
    private void setupAdapter() {
        mainAdapter = SlimAdapter.create()
                .register(R.layout.item_information_banner, BannerListBean.class, new SlimInjector<BannerListBean>() {
                    @Override
                    public void onInject(BannerListBean data, IViewInjector injector) {
                        bindBanner(injector, data.getBannerDataList());
                    }
                })
                .register(R.layout.item_flash_news_tab, FlashNewsBean.class,
                        (data, injector) -> bindFlashNews(data, injector))
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {

                    // Handler for the strip shown on the history-line row. It scrolls to the top
                    // and starts a pull refresh, which reaches onRefresh.
                    private void onRefreshClick(View view) {
                        newsRecyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }

                    // Marks the item read and greys its title at once, without waiting for a
                    // rebind, then opens the detail screen with the item's id and algorithm.
                    private void onNewsClick(NewsBean bean, TextView titleView, View view) {
                        NewsReadStore.getInstance().markRead(bean);
                        titleView.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                        InfoDetailActivity.start(mActivity, "", 1, bean.getNewsId(), bean.getAlgorithm());
                    }

                    @Override
                    public void onInject(NewsBean news, IViewInjector injector) {

                        View newsLine = injector.findViewById(R.id.news_line_view);
                        View refreshLayout = injector.findViewById(R.id.ll_news_refresh);
                        ViewGroup.MarginLayoutParams itemLayoutParams = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();
                        // Reference comparison with the last element of newsList. The final row
                        // gets a 30dp bottom margin and no divider; every other row resets the
                        // margin to 0, because rows are recycled.
                        if (news == newsList.get(newsList.size() - 1)) {
                            itemLayoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30));
                            newsLine.setVisibility(View.GONE);
                        } else {
                            itemLayoutParams.setMargins(0, 0, 0, 0);
                            newsLine.setVisibility(View.VISIBLE);
                        }
                        // Here refreshLayout is the row's strip view, which shadows the field;
                        // onRefreshClick uses the field, the pull-to-refresh container.
                        refreshLayout.setOnClickListener(view -> onRefreshClick(view));

                        // A history-line row shows the refresh strip and hides its divider,
                        // overriding the divider choice made above for the last row.
                        if (news.isHistoryLine()) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            newsLine.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                        }

                        TextView newsTitle = injector.findViewById(R.id.news_title_tv);
                        ImageView smallView = injector.findViewById(R.id.news_small_iv);
                        View newsStockView = injector.findViewById(R.id.stock_info_ll);
                        TextView stockName = injector.findViewById(R.id.stock_name_tv);
                        TextView stockChg = injector.findViewById(R.id.stock_chg_tv);
                        ImageView bigView = injector.findViewById(R.id.news_big_iv);
                        View newsImgView = injector.findViewById(R.id.news_mid_ll);
                        ImageView iv1 = injector.findViewById(R.id.news_mid_1_iv);
                        ImageView iv2 = injector.findViewById(R.id.news_mid_2_iv);
                        ImageView iv3 = injector.findViewById(R.id.news_mid_3_iv);
                        TextView newsTag = injector.findViewById(R.id.news_label_tv);
                        TextView newsSource = injector.findViewById(R.id.news_source_tv);
                        TextView newsTime = injector.findViewById(R.id.news_times_tv);
                        View newsClose = injector.findViewById(R.id.news_close_view);
                        // INVISIBLE rather than GONE, so the close view keeps its layout space
                        // while never being shown.
                        newsClose.setVisibility(View.INVISIBLE);
                        // throttleFirst drops repeated taps within 500 ms of the first. An OTC ETF
                        // item opens the fund web page built from its ETF id; any other item opens
                        // the stock detail screen.
                        ViewClicks.clicks(newsStockView)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver<Unit>() {
                                    @Override
                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        if (news.isOtcEtfStock()) {
                                            CommonWebViewActivity.start(mActivity, "",
                                                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + news.getETFSinId()));
                                        } else {
                                            StockDetailActivity.startActivity(mActivity, news.getStock());
                                        }
                                    }
                                });
                        // Read state is looked up again on every bind, so recycled rows get the
                        // right title colour.
                        if (NewsReadStore.getInstance().getReadState(news).isRead()) {
                            newsTitle.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                        } else {
                            newsTitle.setTextColor(ResUtils.getColor(mActivity, R.color.dark_default_text_color));
                        }
                        injector.itemView().setOnClickListener(view -> onNewsClick(news, newsTitle, view));
                        // Image layout: three or more images show the first three in the middle
                        // strip with a two-line title; for example, five images still show only
                        // the first three. One or two images show the first as a small thumbnail,
                        // with a three-line title unless a stock name is present. With no images
                        // the row is text-only with a two-line title.
                        if (news.getImgList() != null && !news.getImgList().isEmpty()) {
                            if (news.getImgList().size() >= 3) {
                                newsTitle.setMaxLines(2);
                                smallView.setVisibility(View.GONE);
                                newsImgView.setVisibility(View.VISIBLE);
                                iv2.setVisibility(View.GONE);
                                iv3.setVisibility(View.GONE);
                                GlideUtil.loadRoundedSafe(mActivity, news.getImgList().get(0), 5, iv1);
                                iv2.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, news.getImgList().get(1), 5, iv2);
                                iv3.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, news.getImgList().get(2), 5, iv3);
                            } else {
                                smallView.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, news.getImgList().get(0), 5, smallView);
                                newsImgView.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(news.getStockName())) {
                                    newsTitle.setMaxLines(3);
                                } else {
                                    newsTitle.setMaxLines(2);
                                }
                            }
                        } else {
                            smallView.setVisibility(View.GONE);
                            newsImgView.setVisibility(View.GONE);
                            newsTitle.setMaxLines(2);
                        }
                        // The big image view is hidden in every case.
                        bigView.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(news.getStockName())) {
                            newsStockView.setVisibility(View.VISIBLE);
                        } else {
                            newsStockView.setVisibility(View.GONE);
                        }
                        // Name and change share one colour, derived from the change value.
                        stockName.setTextColor(StockUtils2.getPriceTextColor(news.getStockChgValue()));
                        stockChg.setTextColor(StockUtils2.getPriceTextColor(news.getStockChgValue()));

                        // newsType 3 shows the place_top string as the label and takes precedence
                        // over the item's own tag; otherwise the tag is shown when non-empty.
                        if (news.getNewsType() == 3) {
                            newsTag.setText(getResources().getString(R.string.place_top));
                            newsTag.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(news.getTag())) {
                            newsTag.setVisibility(View.VISIBLE);
                            newsTag.setText(news.getTag());
                        } else {
                            newsTag.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(news.getSource())) {
                            newsSource.setVisibility(View.GONE);
                        } else {
                            newsSource.setVisibility(View.VISIBLE);
                        }
                        newsTitle.setText(news.getTitle());
                        stockName.setText(news.getStockName());
                        stockChg.setText(news.getStockChg());
                        newsSource.setText(news.getSource());
                        // Publish time is formatted by DateUtil before display.
                        newsTime.setText(DateUtil.getNewsPublishTime(news.getPublishTime()));
                        ImageView imageView = injector.findViewById(R.id.aiView);
                        AiViewHelper.bind(imageView, RecommendMainFragment.this, news.getNewsId());
                    }
                })
                .attachTo(newsRecyclerView);
        // The shared displayItems list is handed over here, so later in-place changes to it only
        // need notifyDataSetChanged.
        mainAdapter.updateData(displayItems);
    }

    /**
     * Redraws the whole list after updateStockChange has written the new values into the beans.
     */
    private void notifyQuoteChanged(RealtimeStream realtimeStream) {
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the stock of each news row in the range from start up to but not including end that
     * has related stocks and is not an OTC ETF. If nothing is collected, watchQuotes returns null
     * and the earlier subscription stays active, since it is disposed only when a new observable
     * exists.
     */
    private void subscribeStockQuotes(int start, int end) {
        List<Stock> list = new ArrayList<>();

        for (int i = start; i < end && i < mainAdapter.getItemCount(); i++) {
            if (mainAdapter.getItem(i) instanceof NewsBean) {
                NewsBean newsBean = (NewsBean) mainAdapter.getItem(i);
                if (newsBean != null && newsBean.getRelationStocks() != null && !newsBean.getRelationStocks().isEmpty() && !newsBean.isOtcEtfStock()) {
                    list.add(newsBean.getStock());
                }
            }
        }

        Observable<RealtimeStream> quotes = watchQuotes(list);
        if (quotes == null) {
            return;
        }
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }
        // The subscription ends at the fragment's STOP event.
        quoteDisposable = quotes
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> updateStockChange(start, end, stream))
                .subscribe(stream -> notifyQuoteChanged(stream), e -> logError(e));
    }

    /**
     * The stocks are split by market, so each market is watched with its own quote permission.
     * Null when there is nothing to watch. The category lists of the recommend tab watch theirs
     * through it too.
     */
    static Observable<RealtimeStream> watchQuotes(List<Stock> list) {
        // Empty input gives null; callers must check for it.
        if (list.isEmpty()) {
            return null;
        }

        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> hsStocks = new ArrayList<>();

        // Null stocks are skipped, and stocks in none of the three markets are dropped. Because
        // the US check comes first, then HK, then HS, a stock that reports more than one market
        // goes to the first one that matches.
        for (Stock stock : list) {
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

        List<Observable<RealtimeStream>> predicates = new ArrayList<>();
        // The same speed value, 1, is used for every market's stream.
        int quoteSpeed = 1;

        if (!hkStocks.isEmpty()) {
            RealtimeStream streamHK = QuoteManager.buildRealtimeStream(hkStocks, quoteSpeed, false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            Observable<RealtimeStream> observableHK = QuoteModelHelper.getQuoteManager().beginWatchStream(streamHK);
            predicates.add(observableHK);
        }

        if (!usStocks.isEmpty()) {
            RealtimeStream streamUS = QuoteManager.buildRealtimeStream(usStocks, quoteSpeed, false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            Observable<RealtimeStream> observableUS = QuoteModelHelper.getQuoteManager().beginWatchStream(streamUS);
            predicates.add(observableUS);
        }

        if (!hsStocks.isEmpty()) {
            RealtimeStream streamHS = QuoteManager.buildRealtimeStream(hsStocks, quoteSpeed, false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            Observable<RealtimeStream> observableHS = QuoteModelHelper.getQuoteManager().beginWatchStream(streamHS);
            predicates.add(observableHS);
        }

        // Still empty when every stock was null or belonged to no watched market.
        if (predicates.isEmpty()) {
            return null;
        }

        // The DelayError merge keeps one market's failure from stopping the other markets'
        // streams.
        return Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) predicates.toArray(new Observable[0]))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(stream -> hasStreamInfos(stream));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field's initial value with the language type current at creation.
        langType = AppLanguage.getLanguageType();
    }

    /**
     * Cancels any running request, then sends the cursor, language, sort mode, included stock
     * markets and an investor flag. The flag is 1 only when OPTIONAL_ZHT is supported and
     * OPTIONAL_CN is not; otherwise it is 0. The request is bound to the fragment lifecycle.
     */
    private void requestNews(boolean showLoading) {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        String include_st_mkt = featureStrategy.getIncludeStockMkt();
        int investor = 0;
        if (featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT) && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN)) {
            investor = 1;
        }
        Observable<BaseResponse<RecommendNewsResponse>> list = new InformationLoader()
                .getRecommendNewsList(requestBody, langType, getSortMode(), include_st_mkt, investor)
                .compose(bindToLifecycle());

        if (showLoading) {
            list = list.compose(new WithLoading<>(mActivity));
        }
        // Both refresh and load-more indicators are finished on every outcome, so neither spinner
        // is left running.
        list.subscribe(new ResponseObserver<BaseResponse<RecommendNewsResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A state view is chosen from connectivity only when the feed has no rows at all:
                // error when connected, timeout when offline.
                if (mainAdapter.getItemCount() == 0) {
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        showErrorState();
                    } else {
                        showTimeoutState();
                    }
                }
                refreshAdapterData(true);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so the next requestNews call can cancel this request.
                requestDisposable = d;
            }

            @Override
            public void onNext(BaseResponse<RecommendNewsResponse> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    List<NewsBean> newsBeanList = response.getData().getNewsBeanList();
                    if (newsBeanList != null && !newsBeanList.isEmpty()) {
                        for (NewsBean newsBean : newsBeanList) {
                            // Every news id and algorithm is added to the PendingPairBuffer, but
                            // only when that singleton is registered.
                            PendingPairBuffer pairBuffer = SingleManager.getSingle(PendingPairBuffer.class);
                            if (pairBuffer != null) {
                                pairBuffer.add(newsBean.getNewsId(), newsBean.getAlgorithm());
                            }
                        }
                        // The last item's score becomes the cursor for the next load-more.
                        requestBody.setLastScore(newsBeanList.get(newsBeanList.size() - 1).getScore());
                        // A top page replaces the list and is cached together with its language. A
                        // later page appends. For example, with 20 items loaded and 10 more
                        // arriving, item index 19 gets the history line and indexes 20 to 29 are
                        // appended.
                        if (requestBody.isTop()) {
                            newsList.clear();
                            newsList.addAll(newsBeanList);
                            NewsCache.saveRecommendNews(newsBeanList, langType);
                            trackHkNews(newsBeanList);
                        } else {
                            // Mark where the previously loaded page ends
                            clearHistoryLines();
                            if (!newsList.isEmpty()) {
                                newsList.get(newsList.size() - 1).setHistoryLine(true);
                            }
                            newsList.addAll(newsBeanList);
                            trackHkNews(newsBeanList);
                        }
                    } else if (requestBody.isTop()) {
                        newsList.clear();
                    }
                    // Paging ends only on a null list; an empty non-null list leaves load-more
                    // enabled.
                    if (newsBeanList == null) {
                        refreshLayout.setNoMoreData(true);
                    }
                    refreshAdapterData(false);
                } else {
                    // A response that is not a success rebuilds the rows as an error.
                    refreshAdapterData(true);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Sort mode "abs" for language type 0, null for any other.
     */
    private String getSortMode() {
        if (langType == 0) {
            return "abs";
        }
        return null;
    }

    /**
     * Views are looked up and both layout managers are created before setupAdapter, which needs
     * the feed RecyclerView. restoreCachedData runs last because it uses mainAdapter and
     * stateLayout.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        newsRecyclerView = view.findViewById(R.id.mNewsRecyclerView);
        newsLayoutManager = new RecyclerViewLinearLayoutManager(getContext());
        expressLayoutManager = new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        newsRecyclerView.setLayoutManager(newsLayoutManager);
        // Child views of the feed cannot take focus.
        newsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setupAdapter();
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Quotes are resubscribed only when scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstPos = newsLayoutManager.findFirstVisibleItemPosition();
                    int lastPos = newsLayoutManager.findLastVisibleItemPosition();
                    // When the new range overlaps the previous one, the whole visible range is watched
                    // again, since the new subscription replaces the old one
                    if (firstPos <= lastVisiblePosition && lastPos >= visibleFirstPosition) {
                        if (lastPos != lastVisiblePosition) {
                            subscribeStockQuotes(firstPos, lastPos + 1);
                            lastVisiblePosition = lastPos;
                            visibleFirstPosition = firstPos;
                        }
                    } else {
                        lastVisiblePosition = lastPos;
                        visibleFirstPosition = firstPos;
                        subscribeStockQuotes(firstPos, lastPos + 1);
                    }
                }
            }
        });
        // The reload button shows the loading view and runs the same refresh as a pull.
        stateLayout.setOnReloadListener(() -> reloadOnState());
        // Cached content is shown at once, before the first network refresh in onVisibleChange.
        restoreCachedData();
    }

    private void reloadOnState() {
        stateLayout.showLoadingView();
        refreshData();
    }

    /**
     * Rebuilds displayItems in place: banner if present, flash row if its list is non-null, then
     * the news. With no news, the banner and flash rows stay in the list while the state layout
     * shows the error or empty view. mainAdapter is null-checked because this can be called before
     * setupAdapter has run.
     */
    private void refreshAdapterData(boolean isError) {
        displayItems.clear();
        if (bannerListBean != null) {
            displayItems.add(bannerListBean);
        }

        if (flashNews.getList() != null) {
            displayItems.add(flashNews);
        }

        if (newsList.isEmpty()) {
            if (isError) {
                showErrorState();
            } else {
                showEmptyState();
            }
        } else {
            showSuccessState();
            displayItems.addAll(newsList);
        }

        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Banners and news are parsed from cached JSON with Gson. The banner bean is created and
     * inserted at index 0 only once; cached news is used only when its saved language type equals
     * langType. The adapter is notified and the success view shown only when something was cached.
     */
    private void restoreCachedData() {
        String cachedBanners = NewsCache.getBannerNews();
        if (!TextUtils.isEmpty(cachedBanners)) {
            hasCachedData = true;
            Type type = new TypeToken<List<BannerData>>() {
            }.getType();
            List<BannerData> bannerDataList = SingleManager.getGson().fromJson(cachedBanners, type);
            if (bannerDataList != null && !bannerDataList.isEmpty()) {
                if (bannerListBean == null) {
                    bannerListBean = new BannerListBean();
                    displayItems.add(0, bannerListBean);
                }
                bannerListBean.setBannerDataList(bannerDataList);
            }
        }

        int cachedLangType = NewsCache.getRecommendLangType();
        String cachedNews = NewsCache.getRecommendNews();
        if (cachedLangType == langType && !TextUtils.isEmpty(cachedNews)) {
            hasCachedData = true;
            Type type = new TypeToken<List<NewsBean>>() {
            }.getType();
            List<NewsBean> newsBeanList = SingleManager.getGson().fromJson(cachedNews, type);
            if (newsBeanList != null && newsBeanList.size() > 0) {
                newsList.clear();
                newsList.addAll(newsBeanList);
                displayItems.addAll(newsList);
            }
        }

        if (hasCachedData) {
            mainAdapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    /**
     * On becoming visible, a pending tick is replaced so the ticker restarts after a full
     * interval, and the first visibility after view creation starts a network refresh. When
     * hidden, the ticker stops.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            if (flashNews.getList() != null && flashNews.getList().size() > 1) {
                SingleManager.getHandlerTools().removeCallbacksFromUi(flashTickRunnable);
                SingleManager.getHandlerTools().postDelayToUi(flashTickRunnable, flashIntervalMs);
            }
            if (!hasRefreshed) {
                hasRefreshed = true;
                refreshData();
            }
        } else {
            SingleManager.getHandlerTools().removeCallbacksFromUi(flashTickRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasRefreshed = false;
    }

    /**
     * A pull or reload refresh: back to the top page, without the loading dialog.
     */
    private void refreshData() {
        loadNews(false);
    }

    /**
     * Resets the paging cursor to the top and re-enables load-more. showLoading shows a loading dialog
     * during the request.
     */
    private void loadNews(boolean showLoading) {
        // The cursor is reset before the request is sent, so this always asks for the first page.
        requestBody.setTop(true);
        requestBody.setLastScore(null);
        requestNews(showLoading);
        refreshLayout.setNoMoreData(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestBody.setTop(false);
        requestNews(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
    }

    @Override
    public void onChanged() {
        // The call can arrive before the views exist. In that case only the language type is
        // updated.
        langType = AppLanguage.getLanguageType();
        if (newsRecyclerView == null || refreshLayout == null) {
            return;
        }
        newsRecyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onReset() {
        if (newsRecyclerView == null) {
            return;
        }
        newsRecyclerView.scrollToPosition(0);
        requestBody.setTop(true);
        requestBody.setLastScore(null);
        requestNews(false);
        refreshLayout.setNoMoreData(false);
    }

    /**
     * Only the success state enables load-more; the error, timeout and empty states below disable
     * it.
     */
    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Width comes from the screen and height is two fifths of it; for example, 1080 pixels wide
     * gives 432 pixels high.
     */
    private void sizeBanner(CustomBanner banner) {
        int screenWidth = UIUtil.getWindowScreenWidth(mActivity);
        int height = (screenWidth * 2) / 5;
        banner.setLayoutParams(new RecyclerView.LayoutParams(screenWidth, height));
    }

    /**
     * Starts one tick from the first visible row. n and wrapsToStart are captured once when the
     * tick starts, so every frame of the animation uses the same row, and each tick creates its
     * own animator.
     */
    private void animateFlashPage() {
        if (expressLayoutManager != null) {
            int n = expressLayoutManager.findFirstVisibleItemPosition();
            // wrapsToStart is true when the first visible row is the last real item, i.e. the one before the
            // appended copy. With 3 flash items the adapter holds 4 rows, so wrapsToStart is true at position
            // 2.
            boolean wrapsToStart = n == expressLayoutManager.getItemCount() - 2;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, flashScrollHeight);
            valueAnimator.addUpdateListener(animation -> onFlashScrollUpdate(n, wrapsToStart, animation));
            valueAnimator.setDuration(flashDurationMs);
            valueAnimator.start();
        }
    }
}
