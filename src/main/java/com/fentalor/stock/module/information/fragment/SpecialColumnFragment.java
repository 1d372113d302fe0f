/*
 * Shows a paged feed of recommended news in a RecyclerView, with a news-type selector as the first
 * row, cached news shown first and then replaced by a first page from the network. Data flows from
 * each response into newsList, and updateList rebuilds displayList from it as a selector row
 * followed by every news item; the adapter draws from displayList. The shared requestBody is the
 * paging cursor: refreshList resets it for a first page, and onLoadMore clears its top flag so the
 * next request continues from the score of the last item received. When scrolling stops, realtime
 * quotes are watched for the related stocks of the visible rows, and their change values are
 * written into those items before the adapter is redrawn. A sticky copy of the type selector
 * appears while the first fully visible row is a news item.
 */
package com.fentalor.stock.module.information.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.quote.stockquote.views.NewsTypeSelectionView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.PendingPairBuffer;
import com.fentalor.stock.utils.ImageLoader;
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
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import kotlin.jvm.functions.Function1;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lg.NewsReadStore;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import binding.ViewClicks;

import kotlin.Unit;

/**
 * Serves as its own load-more listener, and as a Refreshable whose refreshData reloads the first
 * page without a loading dialog.
 */
public class SpecialColumnFragment extends BaseFragment implements OnLoadMoreListener, Refreshable {

    private RecyclerView newsRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private SlimAdapter newsAdapter;
    private StateLayout stateLayout;
    private Disposable requestDisposable;
    /**
     * First visible adapter index recorded at the last scroll stop; getLastVisiblePosition returns
     * this value.
     */
    private int firstVisiblePosition = 0;
    /**
     * Last visible index recorded at the last scroll stop, and -1 before the first stop. Because
     * any visible index is above -1, the first stop always watches the whole visible window.
     */
    protected int lastVisiblePosition = -1;
    private LinearLayoutManager layoutManager;
    /**
     * Rows for the adapter: one LanguageSelectionItem followed by NewsBean items. updateData
     * receives it once in initAdapter, and later edits here are followed only by
     * notifyDataSetChanged calls.
     */
    private List displayList = new ArrayList<>();
    /**
     * Every news item received so far, in page order; the source from which displayList is
     * rebuilt.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    /**
     * Paging cursor sent with each request: the top flag marks a first-page load, and the last
     * score marks where the next page starts.
     */
    private CommendNewsRequestBody requestBody = new CommendNewsRequestBody(true);
    private Disposable quoteDisposable;
    /**
     * Set to true once a cached page matching the current news type has been read; no shown code
     * sets it back to false.
     */
    protected boolean loadedFromCache = false;
    /**
     * Guards the one-time cache-plus-network load in onVisibleChange; cleared when the view is
     * destroyed or when hiding cancels a request.
     */
    private boolean initialLoadDone = false;
    /**
     * Type sent to the server and used as the cache key, derived from selectedTag in
     * onTypeSelected; 0 also adds the "abs" recommend parameter.
     */
    private int newsType = 0;

    /**
     * Sticky selector from the fragment layout, separate from the selector bound inside the first
     * list row.
     */
    private NewsTypeSelectionView newsTypeSelectionView;

    /**
     * Tag last picked by the user, applied to both selectors so they show the same choice.
     */
    private int selectedTag = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        initRefreshLayout(view);
    }

    /**
     * Pull-to-refresh is turned off and only load-more is enabled; first pages are reloaded
     * through refreshList instead.
     */
    private void initRefreshLayout(View view) {
        stateLayout = view.findViewById(R.id.state_layout);
        stateLayout.setStateGravity(StateLayout.StateGravity.TOP);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        newsTypeSelectionView = view.findViewById(R.id.sticky_lang_selection_view);
        // Shares one callback with the in-list selector, so a pick in either one goes through
        // onTypeSelected.
        newsTypeSelectionView.setSelectedCallback(tagSelectedCallback);

        initNewsRecyclerView(view);
    }

    private void initNewsRecyclerView(View view) {
        newsRecyclerView = view.findViewById(R.id.mNewsRecyclerView);


        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        newsRecyclerView.setLayoutManager(layoutManager);

        // Keeps item children from taking focus, so focus changes inside a row do not make the
        // list scroll.
        newsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        initAdapter();
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Quote watching is updated only when the list comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // The new window lies wholly after the old last index or wholly before the old
                    // first index, so the whole new window is watched. Example: old 0..8, fling to
                    // 12..20; 12 > 8, so watchVisibleStocks(12, 20).
                    if (firstVisibleItem > lastVisiblePosition || lastVisibleItem < getLastVisiblePosition()) {
                        lastVisiblePosition = lastVisibleItem;
                        setFirstVisiblePosition(firstVisibleItem);
                        watchVisibleStocks(firstVisibleItem, lastVisibleItem);
                        return;
                    }

                    // Overlapping windows watch only the part that changed. Example, moving down:
                    // old last 8, new 3..11 watches 8..11. Example, moving up: old first 5, new
                    // 2..10 watches 2..5. Each call replaces the previous quote subscription.
                    if (lastVisibleItem != lastVisiblePosition) {
                        if (lastVisibleItem > lastVisiblePosition) {
                            watchVisibleStocks(lastVisiblePosition, lastVisibleItem);
                        } else {
                            watchVisibleStocks(firstVisibleItem, getLastVisiblePosition());
                        }
                        lastVisiblePosition = lastVisibleItem;
                        setFirstVisiblePosition(firstVisibleItem);

                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Returns -1 when no row is fully visible, which the bounds check below turns into
                // an early return.
                int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleIndex < 0 || firstVisibleIndex >= displayList.size()) return;
                // Row 0 is the in-list selector, so a news row here means that selector is no
                // longer fully on screen and the sticky copy takes its place.
                boolean isSpecialColumn = displayList.get(firstVisibleIndex) instanceof NewsBean;
                if (isSpecialColumn && getTypeSelectionView().getVisibility() != View.VISIBLE) {
                    // The tag is set before the view is shown so the sticky copy never flashes a
                    // stale choice.
                    getTypeSelectionView().setSelectedTag(selectedTag);
                    getTypeSelectionView().setVisibility(View.VISIBLE);
                } else if (!isSpecialColumn && getTypeSelectionView().getVisibility() == View.VISIBLE) {
                    getTypeSelectionView().setVisibility(View.GONE);
                }
            }
        });

        // Retry from a state view shows the loading view and then requests the first page again.
        stateLayout.setOnReloadListener(this::reloadData);


    }

    /**
     * Removes the page-boundary bar from every loaded item, so that after an append only the item
     * just before the new page carries it.
     */
    private void clearHistoryLines() {
        for (NewsBean bean : newsList) {
            bean.setHistoryLine(false);
        }
    }

    private void reloadData() {
        stateLayout.showLoadingView();
        loadNewsData();
    }

    private void initAdapter() {
        // Registers two row types: LanguageSelectionItem rows bind the type selector, and NewsBean
        // rows bind a news card.
        newsAdapter = SlimAdapter.create().register(R.layout.item_language_selection, LanguageSelectionItem.class, (item, injector) -> this.bindLanguageSelection(item, injector)).register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {

            @Override
            public void onInject(NewsBean data, IViewInjector injector) {
                View newsLineView = injector.findViewById(R.id.news_line_view);
                View newsHistoryView = injector.findViewById(R.id.ll_news_refresh);
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();
                // The identity check against the last element of newsList gives the final news row
                // a 30dp bottom margin and no divider line.
                if (data == newsList.get(newsList.size() - 1)) {
                    layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30));
                    newsLineView.setVisibility(View.GONE);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                    newsLineView.setVisibility(View.VISIBLE);
                }

                // The bar marks the boundary between pages. Clicking it scrolls to the top and
                // reloads the first page, and while it shows, the divider line is hidden.
                newsHistoryView.setOnClickListener(v -> onRefreshClick(v));
                if (data.isHistoryLine()) {
                    newsHistoryView.setVisibility(View.VISIBLE);
                    newsLineView.setVisibility(View.GONE);
                } else {
                    newsHistoryView.setVisibility(View.GONE);
                }
                TextView titleTv = injector.findViewById(R.id.news_title_tv);
                ImageView smallIv = injector.findViewById(R.id.news_small_iv);
                View contentView = injector.findViewById(R.id.stock_info_ll);
                TextView contentNameTv = injector.findViewById(R.id.stock_name_tv);


                TextView contentChgTv = injector.findViewById(R.id.stock_chg_tv);


                ImageView bigIv = injector.findViewById(R.id.news_big_iv);

                View midTv = injector.findViewById(R.id.news_mid_ll);
                ImageView mid1Iv = injector.findViewById(R.id.news_mid_1_iv);
                ImageView mid2Iv = injector.findViewById(R.id.news_mid_2_iv);
                ImageView mid3Iv = injector.findViewById(R.id.news_mid_3_iv);
                TextView tagTv = injector.findViewById(R.id.news_label_tv);

                TextView sourceTv = injector.findViewById(R.id.news_source_tv);
                TextView timesTv = injector.findViewById(R.id.news_times_tv);
                View closeDividerView = injector.findViewById(R.id.news_close_view);
                TextView refreshTv = injector.findViewById(R.id.tv_refresh);
                closeDividerView.setVisibility(View.INVISIBLE);
                // throttleFirst lets only the first tap in any 500 ms window through. OTC ETF
                // items open a web page built from their ETF id, and all other items open the
                // stock detail screen.
                ViewClicks.clicks(contentView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit unit) {
                        super.onNext(unit);
                        if (data.isOtcEtfStock()) {
                            String param;
                            param = "/detail/" + data.getETFSinId();
                            //境外场外基金使用H5来进行承接
                            CommonWebViewActivity.startWithUrl(mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#" + param));
                        } else {
                            StockDetailActivity.startActivity(mActivity, data.getStock());
                        }
                    }
                });


                // Titles of items already marked read are drawn in the lighter color.
                if (NewsReadStore.getInstance().getReadState(data).isRead()) {
                    titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.informationTextColorLight));
                } else {
                    titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.informationTextColor));
                }


                // The tap marks the item read and dims this title at once, without waiting for a
                // rebind.
                injector.itemView().setOnClickListener(v -> this.onItemClick(data, titleTv, v));


                // Layout depends on the image count. With none, the card is text only with 2 title
                // lines. With 3 or more, the first three images go into the middle strip. With 1
                // or 2, only the first image is shown as a thumbnail.
                if (data.getImgList() == null || data.getImgList().size() == 0) {
                    smallIv.setVisibility(View.GONE);
                    midTv.setVisibility(View.GONE);
                    titleTv.setMaxLines(2);
                } else {
                    if (data.getImgList().size() >= 3) {
                        titleTv.setMaxLines(2);
                        smallIv.setVisibility(View.GONE);

                        midTv.setVisibility(View.VISIBLE);
                        mid2Iv.setVisibility(View.GONE);
                        mid3Iv.setVisibility(View.GONE);

                        ImageLoader.loadRoundedSafe(mActivity, data.getImgList().get(0), 5, mid1Iv);

                        mid2Iv.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedSafe(mActivity, data.getImgList().get(1), 5, mid2Iv);

                        mid3Iv.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedSafe(mActivity, data.getImgList().get(2), 5, mid3Iv);

                    } else {
                        smallIv.setVisibility(View.VISIBLE);
                        ImageLoader.loadRoundedSafe(mActivity, data.getImgList().get(0), 5, smallIv);
                        midTv.setVisibility(View.GONE);
                        // With a thumbnail and no stock row below, the title may use 3 lines; for
                        // example, an item with 1 image and an empty stock name gets
                        // setMaxLines(3).
                        if (TextUtils.isEmpty(data.getStockName())) {
                            titleTv.setMaxLines(3);
                        } else {
                            titleTv.setMaxLines(2);
                        }

                    }
                }
                // The large image view is hidden in every case bound here.
                bigIv.setVisibility(View.GONE);


                if (!TextUtils.isEmpty(data.getStockName())) {
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                }

                // Name and change text share one color, chosen by StockUtils2 from the change
                // value.
                contentNameTv.setTextColor(StockUtils2.getPriceTextColor(data.getStockChgValue()));
                contentChgTv.setTextColor(StockUtils2.getPriceTextColor(data.getStockChgValue()));
                // News type 3 shows the place_top string as its label in place of the item's own
                // tag; other types show the tag only when it is non-empty.
                if (data.getNewsType() == 3) {
                    tagTv.setText(getResources().getString(R.string.place_top));
                    tagTv.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(data.getTag())) {
                        tagTv.setVisibility(View.VISIBLE);
                        tagTv.setText(data.getTag());
                    } else {
                        tagTv.setVisibility(View.GONE);
                    }
                }

                if (TextUtils.isEmpty(data.getSource())) {
                    sourceTv.setVisibility(View.GONE);
                } else {
                    sourceTv.setVisibility(View.VISIBLE);
                }

                titleTv.setText(data.getTitle());
                contentNameTv.setText(data.getStockName());
                contentChgTv.setText(data.getStockChg());
                sourceTv.setText(data.getSource());
                // The publish time is shown in the form DateUtil.getNewsPublishTime produces.
                timesTv.setText(DateUtil.getNewsPublishTime(data.getPublishTime()));

            }

            private void onItemClick(NewsBean data, TextView titleTv, View v) {
                NewsReadStore.getInstance().markRead(data);
                titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.informationTextColorLight));
                // Passes the news id and algorithm of the item to the detail screen.
                InfoDetailActivity.startNewsDetail(mActivity, "", 1, data.getNewsId(), data.getAlgorithm());
            }

            private void onRefreshClick(View view) {
                // Scrolls to the top before reloading, so the new first page is seen from its
                // start.
                newsRecyclerView.scrollToPosition(0);
                refreshList(false);
            }


        }).attachTo(newsRecyclerView);
        // Sets the rows before any data has loaded; later content changes are made in displayList
        // itself.
        newsAdapter.updateData(displayList);

    }

    /**
     * Resets the cursor to a first page (top true, no last score) and re-enables the no-more-data
     * footer. Type changes, the page-boundary bar, retry and refreshData all come through here.
     */
    private void refreshList(boolean showLoading) {

        requestBody.setTop(true);
        requestBody.setLastScore(null);
        loadNews(showLoading);
        refreshLayout.setNoMoreData(false);
    }

    private void loadNews(boolean showLoading) {
        // Any request still running is cancelled, so only the latest request's response is applied
        // to the list.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        String includeStockMkt = featureStrategy.getIncludeStockMkt();
        // Sends 1 only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not, and 0 in every other
        // case.
        int isZht = featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT) && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN) ? 1 : 0;
        // bindToLifecycle ties the request to the fragment's lifecycle.
        Observable<BaseResponse<RecommendNewsResponse>> observable = new InformationLoader().getRecommendNewsList(requestBody, newsType, getRecommendTypeParam(), includeStockMkt, isZht).compose(bindToLifecycle());
        if (showLoading) {
            // A loading dialog is wrapped around the request only for user-driven type changes.
            observable = observable.compose(new WithLoading<>(mActivity));
        }
        observable.subscribe(new ResponseObserver<BaseResponse<RecommendNewsResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                requestDisposable = null;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // updateListState rebuilds the list first. The error or timeout view is then
                // chosen only if the adapter had no rows before and there is still no news.
                boolean wasEmpty = getAdapter().getItemCount() == 0;
                updateListState(true);
                if (wasEmpty && newsList.isEmpty()) {
                    // When offline, the timeout view replaces the error view that updateListState
                    // has just shown.
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        showErrorState();
                    } else {
                        showTimeoutState();
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Storing the disposable lets the next loadNews, onLoadMore and hiding the
                // fragment see or cancel this request.
                requestDisposable = d;
            }

            @Override
            public void onNext(BaseResponse<RecommendNewsResponse> newsListBaseBean) {
                super.onNext(newsListBaseBean);
                requestDisposable = null;
                if (newsListBaseBean.isSuccess()) {
                    List<NewsBean> responseList = newsListBaseBean.getData().getNewsBeanList();
                    if (responseList != null && !responseList.isEmpty()) {
                        for (NewsBean bean : responseList) {
                            // Each news id and algorithm pair is handed to the PendingPairBuffer
                            // singleton whenever one is registered.
                            PendingPairBuffer pairBuffer = SingleManager.getSingle(PendingPairBuffer.class);
                            if (pairBuffer != null) {
                                pairBuffer.add(bean.getNewsId(), bean.getAlgorithm());
                            }
                        }
                        // The score of the last item on this page becomes the cursor for the next
                        // load-more.
                        requestBody.setLastScore(responseList.get(responseList.size() - 1).getScore());
                        // A first page replaces the list and is cached under newsType. An append
                        // places the boundary bar on the old last item and then adds the page. For
                        // example, with 20 items loaded and 20 more received, item 19 gets the bar
                        // and the list grows to 40.
                        if (requestBody.isTop()) {
                            newsList.clear();
                            newsList.addAll(responseList);
                            NewsCache.saveRecommendNews(responseList, newsType);
                        } else {
                            clearHistoryLines();
                            newsList.get(newsList.size() - 1).setHistoryLine(true);
                            newsList.addAll(responseList);

                        }
                    } else {
                        // An empty first page clears the list, while an empty appended page leaves
                        // it as it was.
                        if (requestBody.isTop()) {
                            newsList.clear();
                        }

                    }

                    // Only a null list ends paging; an empty list leaves load-more enabled.
                    if (responseList == null) {
                        refreshLayout.setNoMoreData(true);
                    }

                    updateListState(false);

                    // After a type change with a loading dialog, the list scrolls to the selector
                    // row, which updateList always puts at index 0.
                    if (showLoading) {
                        int pos = -1;
                        for (int i = 0; i < displayList.size(); i++) {
                            if (displayList.get(i) instanceof LanguageSelectionItem) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos >= 0) {
                            newsRecyclerView.scrollToPosition(pos);
                        }
                    }
                } else {
                    // A non-success response keeps the existing news. If there is none, the error
                    // view is shown.
                    updateListState(true);
                }

                // Both indicators are stopped on every onNext path, whether the response succeeded
                // or failed.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

    }


    /**
     * One Kotlin callback shared by both selectors; the tag arrives boxed and is unboxed as an
     * Integer.
     */
    private Function1 tagSelectedCallback = tag -> onTypeSelected((Integer) tag);


    private void loadNewsData() {
        refreshList(false);
    }

    /**
     * The upper bound is inclusive: indexes run from firstVisibleItem up to and including
     * lastVisiblePosition, capped at the adapter count. Items without relation stocks and OTC ETF
     * items are skipped.
     */
    private void watchVisibleStocks(int firstVisibleItem, int lastVisiblePosition) {
        List<Stock> stocks = new ArrayList<>();
        // The loop stops at the adapter count, so a stale upper bound past the list end is safe to
        // pass.
        for (int i = firstVisibleItem; i <= lastVisiblePosition && i < newsAdapter.getItemCount(); i++) {

            if (!(newsAdapter.getItem(i) instanceof NewsBean)) {
                continue;
            }

            NewsBean data = (NewsBean) newsAdapter.getItem(i);
            if (data == null) {
                continue;
            }
            if (data.getRelationStocks() == null || data.getRelationStocks().size() <= 0) {
                continue;
            }
            //ETF场外基金的，不走行情
            if (data.isOtcEtfStock()) {
                continue;
            }
            stocks.add(data.getStock());
        }

        // Returning here leaves any earlier quote subscription running.
        if (stocks.size() == 0) return;

        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> cnStocks = new ArrayList<>();
        // Stocks are split by market into US, HK and HS groups; null stocks and those in any other
        // market are left out.
        for (Stock stock : stocks) {
            if (stock == null) continue;
            if (stock.isUSStock()) {
                usStocks.add(stock);
            } else if (stock.isHKStock()) {
                hkStocks.add(stock);
            } else if (stock.isHSStock()) {
                cnStocks.add(stock);
            }
        }
        List<Observable<RealtimeStream>> streams = new ArrayList<>();
        if (!hkStocks.isEmpty()) {
            // Each market gets one stream built with the user's quote permission for that market.
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(hkStocks, 1,
                    false, SingleManager.getUserInfo().getHKQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream));
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(usStocks, 1,
                    false, SingleManager.getUserInfo().getUSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream));
        }

        if (!cnStocks.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(cnStocks, 1,
                    false, SingleManager.getUserInfo().getHSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream));
        }


        if (streams.size() <= 0) return;

        // The previous subscription is disposed, so at most one visible range is watched at a
        // time.
        if (quoteDisposable != null && !quoteDisposable.isDisposed()) {
            quoteDisposable.dispose();
        }

        // mergeArrayDelayError holds back one market's error until the other streams finish.
        // Updates stop at the fragment's STOP event. Only successful data-source updates that
        // carry quotes pass the filters. The item write in doOnNext runs before observeOn, and the
        // redraw runs on the main thread.
        quoteDisposable = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter((it) -> hasQuoteInfos(it))
                .doOnNext((quotes) -> updateRelationQuotes(firstVisibleItem, lastVisiblePosition, quotes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((quotes) -> notifyQuoteChanged(quotes), (e) -> logError(e));
    }

    /**
     * The range is the one captured when the subscription was made, so rows that scroll into view
     * later are not updated by this stream.
     */
    private void updateRelationQuotes(int firstVisibleItem, int lastVisiblePosition, RealtimeStream stream) {
        List<QuoteInfo> quoteInfos = stream.getInfos();
        if (quoteInfos == null || quoteInfos.size() <= 0) {
            return;
        }
        for (QuoteInfo info : stream.getInfos()) {
            for (int i = firstVisibleItem; i <= lastVisiblePosition && i < newsAdapter.getItemCount(); i++) {
                if (!(newsAdapter.getItem(i) instanceof NewsBean)) {
                    continue;
                }

                NewsBean data = (NewsBean) newsAdapter.getItem(i);
                if (data == null) {
                    continue;
                }
                if (data.getRelationStocks() == null || data.getRelationStocks().size() <= 0) {
                    continue;
                }
                // Only the first related stock of each item is compared with the quote's stock id.
                NewsBean.RelationStock relationStock = (NewsBean.RelationStock) data.getRelationStocks().get(0);
                if (TextUtils.equals(info.getStock().getId(), relationStock.getStockId())) {
                    // Stores the rate of change times 100, truncated to an int; for example, roc
                    // 1.2345 gives 123.45, stored as 123.
                    relationStock.setChg((int) (info.getQuote_data().getRoc() * 100.0));
                }

            }

        }
    }

    private static boolean hasQuoteInfos(RealtimeStream quotes) {
        return quotes.getInfos() != null && quotes.getInfos().size() > 0;
    }

    /**
     * Redraws every row, since quotes may have changed any item in the watched range.
     */
    private void notifyQuoteChanged(RealtimeStream quotes) {


        newsAdapter.notifyDataSetChanged();
    }

    private void logError(Throwable e) {
        YXLog.e(TAG, e.getLocalizedMessage());
    }


    /**
     * When the app language type is 3, tags 1 and 3 map to types 3 and 1, and all other tags pass
     * through unchanged; in every other language the tag is used as the type directly. The method
     * returns null as the callback's result after starting a first-page load with a loading
     * dialog.
     */
    private Unit onTypeSelected(Integer tag) {
        if (Global.getAppLangType() == 3) {
            if (tag == 1) {
                newsType = 3;
            } else if (tag == 3) {
                newsType = 1;
            } else {
                newsType = tag;
            }
        } else {
            newsType = tag;
        }
        selectedTag = tag;
        refreshList(true);
        return null;
    }

    /**
     * The in-list selector is set to the current tag on every bind, so a recycled row shows the
     * current choice.
     */
    private void bindLanguageSelection(LanguageSelectionItem bean, IViewInjector injector) {
        NewsTypeSelectionView newsTypeSelectionView = injector.findViewById(R.id.news_type_selection_view);
        newsTypeSelectionView.setSelectedTag(selectedTag);
        newsTypeSelectionView.setSelectedCallback(tagSelectedCallback);
    }

    /**
     * Type 0 sends "abs" as the recommend-type parameter; every other type sends null.
     */
    private String getRecommendTypeParam() {
        if (newsType == 0) {
            return "abs";
        }
        return null;
    }

    /**
     * The cache is used only when its stored type equals newsType and its content is non-empty. It
     * is parsed with Gson into displayList with no selector row; otherwise the loading view is
     * shown while waiting for the network.
     */
    private void loadCachedNews() {
        int preLangType = NewsCache.getRecommendLangType();
        String cacheContent = NewsCache.getRecommendNews();
        if (preLangType == newsType && !TextUtils.isEmpty(cacheContent)) {
            loadedFromCache = true;
            List<NewsBean> newsList = SingleManager.getGson().fromJson(cacheContent, new TypeToken<List<NewsBean>>() {
            }.getType());
            if (newsList != null && newsList.size() > 0) {
                this.newsList.clear();
                this.newsList.addAll(newsList);
                displayList.clear();
                displayList.addAll(this.newsList);

            }
        } else {
            stateLayout.showLoadingView();
        }
        if (loadedFromCache) {
            newsAdapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }

    }

    private void setFirstVisiblePosition(int firstVisibleItem) {
        this.firstVisiblePosition = firstVisibleItem;
    }




    /**
     * Refreshable entry point; reloads the first page without a loading dialog.
     */
    @Override
    public void refreshData() {
        loadNewsData();
    }

    /**
     * The cached page is shown first, and then the network first page replaces it through
     * updateList.
     */
    private void loadInitialData() {
        loadCachedNews();
        loadNewsData();
    }

    /**
     * Rebuilds displayList with the selector row always at index 0. An empty list shows the error
     * or empty view; in the empty case the sticky selector is also made visible with the current
     * tag.
     */
    private void updateList(boolean isNetError) {
        displayList.clear();
        displayList.add(new LanguageSelectionItem());
        if (newsList.isEmpty()) {
            if (isNetError) {
                showErrorState();
            } else {
                showEmptyState();
                if (newsTypeSelectionView.getVisibility() == View.GONE) {
                    newsTypeSelectionView.setSelectedTag(selectedTag);
                    newsTypeSelectionView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showSuccessState();
            displayList.addAll(newsList);
        }
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first visible index from the last scroll stop; the scroll listener compares the
     * new last index with it.
     */
    protected int getLastVisiblePosition() {
        return firstVisiblePosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Marker type for the selector row; it carries no data, and binding reads selectedTag instead.
     */
    class LanguageSelectionItem {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next time the new view becomes visible, it loads cache and network again.
        initialLoadDone = false;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // A first-page request still in flight is not replaced by load-more.
        if (requestBody.isTop() && requestDisposable != null && !requestDisposable.isDisposed()) {
            refreshLayout.finishLoadMore();
            return;
        }
        // Switches the cursor to append mode; the last score set by the previous page stays in
        // place.
        requestBody.setTop(false);
        loadNews(false);
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        if (isVisibleToUser) {
            // Cache and network load run the first time the fragment becomes visible, and again
            // after hiding it cancelled a request in flight.
            if (!initialLoadDone) {
                initialLoadDone = true;
                loadInitialData();
            }

        } else {
            // Hiding the fragment cancels a request in flight and clears the guard, so the next
            // show reruns the full initial load.
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
                requestDisposable = null;
                initialLoadDone = false;
            }
        }
    }

    private SlimAdapter getAdapter() {
        return newsAdapter;
    }


    private void updateListState(boolean isNetError) {
        updateList(isNetError);
    }



    /**
     * Every state other than success turns load-more off; showSuccessState turns it back on.
     */
    protected void showTimeoutState() {

        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showErrorState() {

        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }


    protected void showEmptyState() {

        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showSuccessState() {

        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }


    private NewsTypeSelectionView getTypeSelectionView() {
        return newsTypeSelectionView;
    }

}
