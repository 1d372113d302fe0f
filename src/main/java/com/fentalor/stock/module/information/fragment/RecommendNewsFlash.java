/*
 * Shows a feed of recommended news for one tab, with an optional banner carousel and, for one tab
 * id, an IPO guide row. The first time the fragment becomes visible, loadCachedData fills the rows
 * from cached JSON and refreshData then requests the first page. Each response replaces newsList,
 * or appends to it when loading more, and refreshItemsState rebuilds items as banner, guide, then
 * news before redrawing. When scrolling stops, the visible window drives subscribeQuotes, which
 * merges realtime quote streams per market and writes price changes back into the news beans.
 * Request and quote subscriptions are each kept in one Disposable field, which the next call
 * replaces.
 */
package com.fentalor.stock.module.information.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.PendingPairBuffer;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.banner.BannerHelper;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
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
import app.lang2.ConfigChangeListener;
import ai.AiViewHelper;
import observer.ResponseObserver;
import lg.NewsReadStore;
import binding.ViewClicks;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class RecommendNewsFlash extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, ConfigChangeListener {
    
    /**
     * Read from the "key_tab_id" argument in loadCachedData and zero until then; it selects both
     * the cache slot and the request, and the value 1004 adds the IPO guide row.
     */
    private int tabId;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Together with lastVisiblePosition, this holds the adapter window that was last passed to
     * subscribeQuotes.
     */
    private int firstVisiblePosition = 0;
    /**
     * Starts at -1, so the overlap test fails on the first idle scroll and the whole visible
     * window is subscribed.
     */
    protected int lastVisiblePosition = -1;
    /**
     * Set when either cached string is non-empty, even if parsing it yields no rows.
     */
    protected boolean hasLocalData = false;
    
    /**
     * Paging cursor together with lastPublishTime: null and 0 ask for the first page; onLoadMore
     * copies both from the last news row, and reloadNews resets them.
     */
    private String lastNewsId = null;
    private long lastPublishTime = 0;
    /**
     * The request in flight: set in onSubscribe, cleared when a result arrives, and disposed
     * before each new request or when the fragment is hidden.
     */
    private Disposable newsDisposable;
    /**
     * The single banner row; loadCachedData creates it at most once, and refreshItemsState puts it
     * first in items.
     */
    private BannerListBean bannerBean;
    /**
     * Backing list handed to the banner's page adapter; updateBanner refills it in place rather
     * than replacing it.
     */
    private final List bannerList = new ArrayList<>();
    /**
     * Data-less marker so the adapter picks the IPO guide layout for this row.
     */
    class IpoGuideItem {
    }
    /**
     * All rows shown. After refreshItemsState they come in the order banner, guide, then news.
     */
    private List items = new ArrayList<>();
    /**
     * News rows only: a first-page response replaces them and load more appends; identity with its
     * last element decides the bottom margin in the news binder.
     */
    private final List newsList = new ArrayList<>();
    /**
     * At most one quote subscription is live; each subscribeQuotes call that finds streams to
     * watch disposes the previous one.
     */
    private Disposable quoteDisposable;
    private SlimAdapter adapter;
    /**
     * Makes the cache load and first refresh run once per visible period; reset when a hide
     * cancels a request and in onDestroyView.
     */
    private boolean dataLoaded = false;
    
    
    /**
     * Runs on every bind of the banner row. It sizes the banner, installs the page adapter and
     * listener, and then applies the list. updateBanner runs last, so its turning and indicator
     * settings override the ones made earlier in this method.
     */
    private void bindBanner(IViewInjector helper, List bannerList) {
        final CustomBanner banner = helper.findViewById(R.id.banner);
        banner.startTurning(5000);
        setBannerSize(banner);
        setupBannerPages(banner);
        updateBanner(banner, bannerList);
    }
    
    
    /**
     * Adapter callback for BannerListBean rows; it unwraps the bean's page list.
     */
    private void bindBannerItem(BannerListBean model, IViewInjector helper) {
        bindBanner(helper, model.getBannerDataList());
    }
    
    /**
     * The whole guide row is the click target and opens the new stock centre.
     */
    private void bindIpoGuide(IpoGuideItem model, IViewInjector helper) {
        helper.itemView().setOnClickListener(this::onIpoGuideClick);
    }
    
    private void onIpoGuideClick(View view) {
        NewStockCenterActivity.start(mActivity);
    }
    
    /**
     * Null or empty input hides the carousel and leaves this.bannerList unchanged. One page stops
     * auto-turning, disables swiping and hides the indicator. Two or more pages turn every 5000 ms
     * with the ordinary indicator. Pages are copied into the shared list before
     * notifyDataSetChanged so the adapter sees them.
     */
    private void updateBanner(CustomBanner banner, List bannerList) {
        if (bannerList == null || bannerList.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        
        if (bannerList.size() == 1) {
            banner.stopTurning();
            banner.setScroll(false);
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
        } else {
            banner.startTurning(5000);
            banner.setScroll(true);
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
        }
        banner.notifyDataSetChanged();
    }
    
    private void setupBannerPages(CustomBanner banner) {
        // Page width and looping are delegated to BannerHelper; the items are the shared
        // bannerList, filled later by updateBanner.
        banner.setPages(new CustomBanner.BannerPageAdapter() {
            @Override
            public float getPageWidth(int position) {
                return BannerHelper.getPageWidth(this, position);
            }
            
            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }
            
            // A null page leaves the inflated view as it is. An empty tag hides the tag view;
            // otherwise the tag is shortened by NameFormatUtil with limit 12. The image is loaded
            // with 4 dp corners and a placeholder.
            public void bindBannerData(Context context, View view, int position, BannerData data) {
                ImageView ivHeader = view.findViewById(R.id.banner_image_iv);
                TextView tagTv = view.findViewById(R.id.banner_tag_tv);
                TextView tvName = view.findViewById(R.id.banner_name_tv);
                if (data != null) {
                    if (TextUtils.isEmpty(data.getTag())) {
                        tagTv.setVisibility(View.GONE);
                    } else {
                        tagTv.setVisibility(View.VISIBLE);
                        tagTv.setText(NameFormatUtil.format(data.getTag(), 12));
                    }
                    tvName.setText(data.getBannerTitle());
                    GlideUtil.loadRounded(mActivity, data.getPictureUrl(), UIUtil.dip2px(4.0F), R.drawable.banner_placeholder_4_1, ivHeader);
                }
            }
            
            @Override
            public boolean isLoop() {
                return BannerHelper.isLoopEnabled(this);
            }
            
            @Override
            public void bindView(Context context, View view, int position, Object data) {
                bindBannerData(context, view, position, (BannerData) data);
            }
        }, bannerList);
        
        // A click passes the page's jump type, step URL and news id to StockUtils2.showAdBanner;
        // page selection does nothing.
        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener() {
            @Override
            public void onPageClick(int index, Object data) {
                onBannerClick(index, (BannerData) data);
            }
            
            @Override
            public void onPageSelected(int index, Object data) {
                onPageDeselectedData(index, (BannerData) data);
            }
            
            public void onBannerClick(int position, BannerData bannerData) {
                StockUtils2.showAdBanner(mActivity, bannerData.getNewsJumpType(),
                        bannerData.getStepUrl(), bannerData.getNewsId());
            }
            
            public void onPageDeselectedData(int index, BannerData data) {
            }
        });
        // For a non-empty list, updateBanner runs after this and resets the interval or stops
        // turning.
        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }
    
    /**
     * The tab id is stored under "key_tab_id", which loadCachedData reads back.
     */
    public static RecommendNewsFlash newInstance(int type) {
        RecommendNewsFlash fragment = new RecommendNewsFlash();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab_id", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }
    
    /**
     * Load more is enabled only in this state; the error, empty and timeout states turn it off.
     */
    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }
    
    /**
     * Wires pull-to-refresh and load-more to this fragment, builds the list and adapter, adds the
     * quote-window scroll listener and makes the state layout's reload action show loading and
     * refresh.
     */
    @Override
    protected void initBaseView(View baseView) {
        super.initBaseView(baseView);
        stateLayout = (StateLayout) baseView.findViewById(R.id.state_layout);
        refreshLayout = (SmartRefreshLayout) baseView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = baseView.findViewById(R.id.mNewsRecyclerView);

        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Row children cannot take focus, so focusable views inside rows do not pull focus.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setupAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Quote windows are recomputed only when scrolling stops, not during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取第一个可见Item的位置
                    int newFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // 获取最后一个可见Item的位置
                    int newLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    
                    // The new window overlaps the old one. The whole new window is passed on,
                    // because each call replaces the previous subscription. For example, old 0..5
                    // and new 2..8 subscribes (2, 9), which covers positions 2 to 8 because the
                    // end is exclusive.
                    if (newFirstVisiblePosition <= lastVisiblePosition && newLastVisiblePosition >= firstVisiblePosition) {
                        // If the last visible position is unchanged, nothing is resubscribed and
                        // the stored window stays as it was, even if the first position moved. For
                        // example, old 0..5 and new 1..5 makes no call.
                        if (newLastVisiblePosition != lastVisiblePosition) {
                            if (newLastVisiblePosition > lastVisiblePosition) {
                                subscribeQuotes(newFirstVisiblePosition, newLastVisiblePosition + 1);
                            } else {
                                // Scrolling up: the whole new window is subscribed as well.
                                subscribeQuotes(newFirstVisiblePosition, newLastVisiblePosition + 1);
                            }
                            lastVisiblePosition = newLastVisiblePosition;
                            firstVisiblePosition = newFirstVisiblePosition;
                        }
                    } else {
                        // 没有重合就订阅类
                        lastVisiblePosition = newLastVisiblePosition;
                        firstVisiblePosition = newFirstVisiblePosition;
                        subscribeQuotes(newFirstVisiblePosition, newLastVisiblePosition + 1);
                    }
                    
                }
            }
        });

        // The state layout's reload action shows the loading view and requests the first page.
        stateLayout.setOnReloadListener(this::showLoadingAndRefresh);
    }

    /**
     * The height is two fifths of the screen width, with integer division. For example, 1080 px
     * wide gives 1080 * 2 / 5 = 432 px.
     */
    private void setBannerSize(CustomBanner banner) {
        int widthPixels = UIUtil.getWindowScreenWidth(mActivity);
        int heightPixels = widthPixels * 2 / 5;
        RecyclerView.LayoutParams bannerLp = new RecyclerView.LayoutParams(widthPixels, heightPixels);
        banner.setLayoutParams(bannerLp);
    }

    /**
     * Registers one layout per row class: BannerListBean for the banner, IpoGuideItem for the
     * guide and NewsBean for news. The adapter chooses a binder by the row object's class.
     */
    private void setupAdapter() {
        adapter = SlimAdapter.create().register(R.layout.item_information_banner, BannerListBean.class, this::bindBannerItem)
                .register(R.layout.item_ipo_guide_view, IpoGuideItem.class, this::bindIpoGuide)
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {
                    // Here refreshLayout is the fragment's pull-to-refresh view, not the row-local
                    // strip in onInject. autoRefresh ends in onRefresh, which requests the first
                    // page.
                    private void onRefreshClick(View view) {
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onInject(NewsBean model, IViewInjector helper) {
                        final View newsLine = helper.findViewById(R.id.news_line_view);
                        // This local shadows the field inside onInject and refers to the in-row
                        // refresh strip.
                        final View refreshLayout = helper.findViewById(R.id.ll_news_refresh);

                        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView().getLayoutParams();
                        // Identity against the last element of newsList: the final news row gets a
                        // 30 dp bottom margin and no divider. Every other row resets the margin,
                        // because views are recycled.
                        if (model == newsList.get(newsList.size() - 1)) {
                            layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30f));
                            newsLine.setVisibility(View.GONE);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            newsLine.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setOnClickListener(this::onRefreshClick);
                        // A history-line row is the one that was last before a load more. It shows
                        // the refresh strip and hides its divider, overriding the previous step.
                        if (model.isHistoryLine()) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            newsLine.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                        }
                        final TextView newsTitleTv = helper.findViewById(R.id.news_title_tv);
                        ImageView newsSmallIv = helper.findViewById(R.id.news_small_iv);
                        final View stockInfoLl = helper.findViewById(R.id.stock_info_ll);
                        final TextView stockNameTv = helper.findViewById(R.id.stock_name_tv);
                        TextView stockChgTv = helper.findViewById(R.id.stock_chg_tv);
                        ImageView newsBigIv = helper.findViewById(R.id.news_big_iv);
                        View newsMidLl = helper.findViewById(R.id.news_mid_ll);
                        ImageView newsMid1Iv = helper.findViewById(R.id.news_mid_1_iv);
                        ImageView newsMid2Iv = helper.findViewById(R.id.news_mid_2_iv);
                        ImageView newsMid3Iv = helper.findViewById(R.id.news_mid_3_iv);
                        TextView newsLabelTv = helper.findViewById(R.id.news_label_tv);
                        TextView newsSourceTv = helper.findViewById(R.id.news_source_tv);
                        TextView newsTimesTv = helper.findViewById(R.id.news_times_tv);
                        View newsCloseLl = helper.findViewById(R.id.news_close_view);
                        // INVISIBLE keeps the close view's space in the layout while hiding it.
                        newsCloseLl.setVisibility(View.INVISIBLE);

                        // throttleFirst lets the first tap through and drops further taps for 500
                        // ms. OTC ETF news opens the web fund page built from the ETF id; other
                        // news opens stock detail.
                        ViewClicks.clicks(stockInfoLl)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        onNext((Unit) o);
                                    }

                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        if (model.isOtcEtfStock()) {
                                            CommonWebViewActivity.start(mActivity, "",
                                                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + model.getETFSinId()));
                                        } else {
                                            StockDetailActivity.startActivity(mActivity, model.getStock());
                                        }
                                    }
                                });

                                
                        // Read rows get the third text colour. onItemClick marks a row read and
                        // greys it at once, without waiting for a rebind.
                        if (NewsReadStore.getInstance().getRecord(model).isRead()) {
                            newsTitleTv.setTextColor(ResourceUtil.getColor(mActivity, R.color.dark_third_text_color));
                        } else {
                            newsTitleTv.setTextColor(ResourceUtil.getColor(mActivity, R.color.dark_default_text_color));
                        }
                        helper.itemView().setOnClickListener(view -> onItemClick(model, newsTitleTv, view));

                        // Three or more images use the three-image row with the first three URLs
                        // and a 2-line title. One or two images show a thumbnail of the first,
                        // with a 3-line title when there is no stock name and 2 lines otherwise.
                        // No images means no picture and 2 lines. The big image is always hidden.
                        if (model.getImgList() != null && !model.getImgList().isEmpty()) {
                            if (model.getImgList().size() >= 3) { //三张及以上图片显示三图布局
                                newsTitleTv.setMaxLines(2);
                                newsSmallIv.setVisibility(View.GONE);
                                newsMidLl.setVisibility(View.VISIBLE);
                                newsMid2Iv.setVisibility(View.GONE);
                                newsMid3Iv.setVisibility(View.GONE);
                                GlideUtil.loadRoundedSafe(mActivity, (String) model.getImgList().get(0), 5, newsMid1Iv);
                                newsMid2Iv.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, (String) model.getImgList().get(1), 5, newsMid2Iv);
                                newsMid3Iv.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, (String) model.getImgList().get(2), 5, newsMid3Iv);
                            } else {
                                newsSmallIv.setVisibility(View.VISIBLE);
                                GlideUtil.loadRoundedSafe(mActivity, (String) model.getImgList().get(0), 5, newsSmallIv);
                                newsMidLl.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(model.getStockName())) {
                                    newsTitleTv.setMaxLines(3);
                                } else {
                                    newsTitleTv.setMaxLines(2);
                                }
                            }
                        } else {
                            newsSmallIv.setVisibility(View.GONE);
                            newsMidLl.setVisibility(View.GONE);
                            newsTitleTv.setMaxLines(2);
                        }
                        newsBigIv.setVisibility(View.GONE);


                        // The stock strip appears only when a stock name is present; both texts
                        // are coloured from getStockChgValue.
                        if (!TextUtils.isEmpty(model.getStockName())) {
                            stockInfoLl.setVisibility(View.VISIBLE);
                        } else {
                            stockInfoLl.setVisibility(View.GONE);
                        }
                        stockNameTv.setTextColor(StockUtils2.getPriceTextColor(model.getStockChgValue()));
                        stockChgTv.setTextColor(StockUtils2.getPriceTextColor(model.getStockChgValue()));
                        // News type 3 shows the "place_top" string as its label. Otherwise a
                        // non-empty tag is shown, and with neither the label is hidden.
                        if (model.getNewsType() == 3) {
                            newsLabelTv.setText(getResources().getString(R.string.place_top));
                            newsLabelTv.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(model.getTag())) {
                            newsLabelTv.setVisibility(View.VISIBLE);
                            newsLabelTv.setText(model.getTag());
                        } else {
                            newsLabelTv.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(model.getSource())) {
                            newsSourceTv.setVisibility(View.GONE);
                        } else {
                            newsSourceTv.setVisibility(View.VISIBLE);
                        }

                        newsTitleTv.setText(model.getTitle());
                        stockNameTv.setText(model.getStockName());
                        stockChgTv.setText(model.getStockChg());
                        newsSourceTv.setText(model.getSource());
                        newsTimesTv.setText(DateUtil.getNewsPublishTime(model.getPublishTime()));
                        ImageView aiView = helper.findViewById(R.id.aiView);
                        // The AI view is bound per row, with this fragment and the news id.
                        AiViewHelper.bind(aiView, RecommendNewsFlash.this, model.getNewsId());
                    }

                    // Marks the news read in NewsReadStore before opening detail, so returning to
                    // the list keeps the grey title.
                    private void onItemClick(NewsBean model, TextView newsTitleTv, View view) {
                        NewsReadStore.getInstance().markRead(model);
                        newsTitleTv.setTextColor(ResourceUtil.getColor(mActivity, R.color.dark_third_text_color));
                        InfoDetailActivity.start(mActivity, "", 1, model.getNewsId(), model.getAlgorithm());
                    }
                }).attachTo(recyclerView);
        // items is handed over here once; later changes are made to this same field's contents and
        // followed by notifyDataSetChanged.
        adapter.updateData(items);
    }
    
    /**
     * Only the localized message is logged; the stack trace is not.
     */
    private void logError(Throwable throwable) {
        YXLog.e(TAG, throwable.getLocalizedMessage());
    }
    
    /**
     * start is inclusive and end exclusive, clamped to the item count. Only news rows with
     * relation stocks that are not OTC ETFs contribute their stock. If none qualify, the method
     * returns early and the previous quote subscription stays live.
     */
    private void subscribeQuotes(int start, int end) {
        List stocks = new ArrayList<>();
        for (int i = start; i < end && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof NewsBean) {
                NewsBean news = (NewsBean) adapter.getItem(i);
                if (news == null || news.getRelationStocks() == null || news.getRelationStocks().isEmpty()
                        || news.isOtcEtfStock()) {
                    continue;
                }
                
                stocks.add(news.getStock());
            }
        }
        if (stocks.isEmpty()) {
            return;
        }
        List hkQuoteStock = new ArrayList<>();
        List usQuoteStock = new ArrayList<>();
        List hsQuoteStock = new ArrayList<>();
        // Null stocks are skipped, and stocks that are not US, HK or HS stocks are dropped.
        for (Stock stock : (List<Stock>) stocks) {
            if (stock == null) {
                continue;
            }
            if (stock.isUSStock()) {
                usQuoteStock.add(stock);
            } else if (stock.isHKStock()) {
                hkQuoteStock.add(stock);
            } else if (stock.isHSStock()) {
                hsQuoteStock.add(stock);
            }
            
        }
        List streams = new ArrayList<>();
        if (!hkQuoteStock.isEmpty()) {
            // Each market gets its own realtime stream, gated by the user's quote permission for
            // that market.
            RealtimeStream hkRealTimeStream = QuoteManager.buildRealtimeStream(hkQuoteStock, 1, false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            Observable<RealtimeStream> hkStream = QuoteModelHelper.getQuoteManager()
                    .beginWatchStream(hkRealTimeStream);
            streams.add(hkStream);
        }
        if (!usQuoteStock.isEmpty()) {
            RealtimeStream usRealTimeStream = QuoteManager.buildRealtimeStream(usQuoteStock, 1, false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            Observable<RealtimeStream> usStream = QuoteModelHelper.getQuoteManager()
                    .beginWatchStream(usRealTimeStream);
            streams.add(usStream);
        }
        if (!hsQuoteStock.isEmpty()) {
            RealtimeStream hsRealTimeStream = QuoteManager.buildRealtimeStream(hsQuoteStock, 1, false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            Observable<RealtimeStream> hsStream = QuoteModelHelper.getQuoteManager()
                    .beginWatchStream(hsRealTimeStream);
            streams.add(hsStream);
        }
        if (streams.isEmpty()) {
            return;
        }
        // The old subscription is disposed before reassignment, so only the newest window receives
        // updates.
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }
        // mergeArrayDelayError keeps the other markets' updates flowing if one stream fails and
        // reports the error only after the rest finish. The subscription ends at fragment STOP.
        // Only successful data-source events with quotes pass, and they are handled on the main
        // thread.
        quoteDisposable = Observable.<RealtimeStream>mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(RecommendNewsFlash::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(domainModel -> applyQuoteChanges(start, end, domainModel))
                .subscribe(this::onQuoteUpdate, this::logError);
    }
    
    /**
     * Runs in doOnNext, after observeOn, so the beans are updated on the main thread together with
     * the adapter refresh.
     */
    private void applyQuoteChanges(int start, int end, RealtimeStream realtimeStream) {
        // For each quote, it scans the captured window and compares the quote's stock id with the
        // first relation stock of each news row. On a match it stores roc * 100 truncated to an
        // int; for example, 1.2345 gives 123. Matching is by id, so a shifted window leaves
        // unrelated rows untouched.
        List<QuoteInfo> quoteInfos = realtimeStream.getInfos();
        if (quoteInfos == null || quoteInfos.isEmpty()) {
            return;
        }
        for (QuoteInfo quoteInfo : realtimeStream.getInfos()) {
            for (int i = start; i < end && i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof NewsBean) {
                    NewsBean news = (NewsBean) adapter.getItem(i);
                    if (news == null || news.getRelationStocks() == null || news.getRelationStocks().isEmpty()) {
                        continue;
                    }
                    NewsBean.RelationStock relationStock = (NewsBean.RelationStock) news.getRelationStocks().get(0);
                    
                    if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                        relationStock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100.0));
                    }
                }
            }
        }
    }
    
    /**
     * The whole adapter is redrawn, because applyQuoteChanges does not record which rows changed.
     */
    private void onQuoteUpdate(RealtimeStream realTimeStream) {
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Reads the tab id, then the cached banner list; the banner row is created once and inserted
     * at index 0. Cached news replaces the old news rows inside items. If any cache string was
     * present, the list is shown at once while the network request runs.
     */
    private void loadCachedData() {
        if (getArguments() != null) {
            tabId = getArguments().getInt("key_tab_id");
        }
        String bannerString = NewsCache.getBannerNews();
        if (!TextUtils.isEmpty(bannerString)) {
            hasLocalData = true;
            List bannerList = (List) SingleManager.getGson().fromJson(bannerString, new TypeToken<List<BannerData>>() {
            }.getType());
            if (bannerList != null && !bannerList.isEmpty()) {
                if (bannerBean == null) {
                    bannerBean = new BannerListBean();
                    items.add(0, bannerBean);
                }
                bannerBean.setBannerDataList(bannerList);
            }
        }
        String cachedString = NewsCache.getRecommendFlash(tabId);
        if (!TextUtils.isEmpty(cachedString)) {
            hasLocalData = true;
            List<NewsBean> dataList = (List) SingleManager.getGson().fromJson(cachedString, new TypeToken<List<NewsBean>>() {
            }.getType());
            if (dataList != null && dataList.size() > 0) {
                // Old news rows are removed from items before newsList is replaced, so news rows
                // are not duplicated.
                items.removeAll(newsList);
                newsList.clear();
                newsList.addAll(dataList);
                items.addAll(newsList);
            }
        }
        if (hasLocalData) {
            adapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }
    
    /**
     * A first-page request that replaces rows rather than appending.
     */
    private void refreshData() {
        reloadNews(false, false);
    }
    
    private void showLoadingAndRefresh() {
        stateLayout.showLoadingView();
        refreshData();
    }
    
    /**
     * Clearing the cursor makes requestNews ask for the first page, and setNoMoreData(false)
     * re-opens the load-more footer.
     */
    private void reloadNews(boolean clear, boolean hasHistory) {
        lastNewsId = null;
        lastPublishTime = 0;
        requestNews(clear, hasHistory);
        refreshLayout.setNoMoreData(false);
    }
    
    /**
     * Rebuilds items in the fixed order banner, guide (tab 1004 only), then news. The empty or
     * error state appears only when no row exists, so tab 1004 always shows success. The hasError
     * flag picks the error view over the empty view.
     */
    private void refreshItemsState(boolean hasError) {
        items.clear();
        if (bannerBean != null) {
            items.add(bannerBean);
        }
        if (tabId == 1004) {
            items.add(new IpoGuideItem());
        }
        if (!newsList.isEmpty()) {
            items.addAll(newsList);
        }
        if (items.isEmpty()) {
            if (hasError) {
                showErrorState();
            } else {
                showEmptyState();
            }
        } else {
            showSuccessState();
        }
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Clears every flag so that only the newly marked row shows the history strip.
     */
    private void unmarkHistoryLines() {
        for (NewsBean news : (List<NewsBean>) newsList) {
            news.setHistoryLine(false);
        }
    }
    
    /**
     * Stream filter that passes only events with at least one quote.
     */
    private static boolean hasQuoteInfos(RealtimeStream realTimeStream) {
        return realTimeStream.getInfos() != null && !realTimeStream.getInfos().isEmpty();
    }
    
    /**
     * Cancels any request in flight, so only the latest response is applied. The language flag is
     * 1 only when traditional Chinese is supported and simplified is not. The current cursor
     * fields are sent, and the call is bound to the fragment lifecycle.
     */
    private void requestNews(boolean clear, boolean hasHistory) {
        if (newsDisposable != null && !newsDisposable.isDisposed()) {
            newsDisposable.dispose();
            newsDisposable = null;
        }
        if (!hasHistory) {
            refreshLayout.setNoMoreData(false);
        }
        int language = 0;
        // 仅支持繁体时为1，否则为0
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            language = 1;
        }
        new InformationLoader().getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, language)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        newsDisposable = null;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        refreshItemsState(true);
                        if (adapter.getItemCount() == 0) {
                            if (NetUtil.isNetWorkConnected(getContext())) {
                                showErrorState();
                            } else {
                                showTimeoutState();
                            }
                        }
                    }
                    
                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }
                    
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        newsDisposable = d;
                    }
                    
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        newsDisposable = null;
                        // On an unsuccessful response, the indicators close, load more is marked
                        // failed and the rows stay unchanged.
                        if (!response.isSuccess()) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(false);
                            return;
                        }
                        RecommendNewsFlashResponse newsFlashResponse = (RecommendNewsFlashResponse) response.getData();
                        final List<NewsBean> newsBeanList = newsFlashResponse.getNewsBeanList();
                        // An empty first page clears the news and may show the empty state; an
                        // empty load-more page leaves the rows as they are.
                        if (newsBeanList == null || newsBeanList.isEmpty()) {
                            if (!hasHistory) {
                                newsList.clear();
                                refreshItemsState(false);
                            }
                        } else {
                            // Each news id is paired with its algorithm in PendingPairBuffer when
                            // that singleton is registered.
                            for (NewsBean newsBean : newsBeanList) {
                                PendingPairBuffer pendingPairBuffer = SingleManager.getSingle(PendingPairBuffer.class);
                                if (pendingPairBuffer != null) {
                                    pendingPairBuffer.add(newsBean.getNewsId(), newsBean.getAlgorithm());
                                }
                            }
                            // A first page replaces the news and is cached for this tab. On load
                            // more, the row that was last is marked as the history line before
                            // appending. For example, 20 rows plus 10 more flags index 19.
                            if (!hasHistory) {
                                newsList.clear();
                                newsList.addAll(newsBeanList);
                                NewsCache.saveRecommendFlash(newsBeanList, tabId);
                            } else {
                                if (!newsList.isEmpty()) {
                                    unmarkHistoryLines();
                                    ((NewsBean) newsList.get(newsList.size() - 1)).setHistoryLine(true);
                                }
                                newsList.addAll(newsBeanList);
                            }
                            refreshItemsState(false);
                        }
                        if (clear) {
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i);
                            }
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true, newsBeanList == null);
                    }
                });
    }
    
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (!newsList.isEmpty()) {
            lastNewsId = ((NewsBean) newsList.get(newsList.size() - 1)).getNewsId();
            lastPublishTime = ((NewsBean) newsList.get(newsList.size() - 1)).getPublishTime();
        }
        requestNews(false, true);
    }
    
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshData();
    }
    
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (!isVisible) {
            if (newsDisposable != null && !newsDisposable.isDisposed()) {
                newsDisposable.dispose();
                newsDisposable = null;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                dataLoaded = false;
            }
            return;
        }
        if (!dataLoaded) {
            dataLoaded = true;
            loadCachedData();
            refreshData();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }
    
    @Override
    public void onChanged() {
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }
    
    /**
     * An error view disables load more so the footer cannot page an empty list.
     */
    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }
    
    @Override
    public void onReset() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        reloadNews(false, false);
    }
    
    /**
     * The empty view also turns load more off.
     */
    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }
    
    /**
     * Used by onError when there is no network and no rows to show.
     */
    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }
}
