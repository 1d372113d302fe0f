/*
 * Lists news for the view model's stock page by page in a refreshable RecyclerView, with loading,
 * empty and error states. initBaseView wires the views, picks a starting news type from the app
 * language, and loads the first page. After that, the language selector, the state layout's reload
 * and the refresh layout's load-more each call loadNews. Paging is keyed by lastPublishTime: it is
 * cleared for a fresh load, set to the publish time of the last item of each non-empty page, and
 * sent as the cursor on the next request. Each loadNews call first disposes the previous
 * subscription, so an earlier reply can no longer update the list.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.response.HkStockNewsResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.api.bean.HkStockNews;
import com.fentalor.stock.module.quote.stockquote.views.LanguageSelectionView;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;

import observer.ResponseObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import lg.NewsReadStore;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import quote.actions.StockPageModel;

public class NewsFragment extends BaseStockTabFragment {
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;

    private StockDetailViewModel viewModel;
    private IPOLoader loader;
    private LanguageSelectionView languageView;
    private Disposable disposable;
    /**
     * Sent with every request; set from the app language at start and from the language selector's
     * tag afterwards.
     */
    private int newsType;
    /**
     * Paging cursor; null asks for the first page.
     */
    private String lastPublishTime;
    /**
     * Requested page size and also the threshold for the end of the list: a page shorter than this
     * turns load-more off.
     */
    private final int pageSize = 30;
    /**
     * On a fresh load this is replaced by the list object from the reply, so later pages are
     * appended to that list.
     */
    private List<HkStockNews> newsList = new ArrayList<>();

    private SlimAdapter adapter;

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = SlimAdapter.create()
                .register(R.layout.item_stock_news, new SlimInjector<HkStockNews>() {
                    @Override
                    public void onInject(HkStockNews data, IViewInjector injector) {
                        // A null item still binds placeholders and hides the optional views, so a
                        // recycled row shows no stale content.
                        if (data == null) {
                            injector.text(R.id.tv_title, "--")
                                    .gone(R.id.tv_tag)
                                    .text(R.id.tv_news_source, "--")
                                    .text(R.id.tv_news_time, "--")
                                    .gone(R.id.iv_poster);
                            return;
                        }

                        injector.text(R.id.tv_title, data.getTitle());
                        String tag = data.getTag();
                        if (TextUtils.isEmpty(tag)) {
                            injector.gone(R.id.tv_tag);
                        } else {
                            injector.visible(R.id.tv_tag).text(R.id.tv_tag, tag);
                        }

                        injector.text(R.id.tv_news_source, data.getSource())
                                .text(R.id.tv_news_time, DateUtil.getNewsPublishTime(data.getPublishTime()));

                        ImageView posterView = injector.findViewById(R.id.iv_poster);
                        List<String> picList = data.getPictureUrls();
                        // Only the first picture is shown; an empty list or an empty first URL
                        // hides the poster.
                        if (Check.isEmpty(picList) || TextUtils.isEmpty(picList.get(0))) {
                            posterView.setVisibility(View.GONE);
                        } else {
                            posterView.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(mActivity, picList.get(0), posterView);
                        }

                        // Read items get the third text colour and unread ones the default colour.
                        // Both branches set a colour because rows are recycled.
                        boolean isRead = NewsReadStore.getInstance().getReadState(data).isRead();
                        if (isRead) {
                            injector.textColor(R.id.tv_title, ResourceUtil.getColorFromTop(R.color.textColorThird));
                        } else {
                            injector.textColor(R.id.tv_title, ResourceUtil.getColorFromTop(R.color.textColorDefault));
                        }

                        injector.itemView().setOnClickListener(v -> {
                            // Mark the item as read before opening it
                            NewsReadStore.getInstance().markRead(data);
                            // Recolours the title at once, without rebinding the row.
                            injector.textColor(R.id.tv_title, ResourceUtil.getColorFromTop(R.color.textColorThird));
                            NewsFragment.this.onNewsClick(data);
                        });
                    }
                }).attachTo(recyclerView);
    }

    private void onReload() {
        stateLayout.showLoadingView();
        // Clearing the cursor makes the request fetch the first page; load type 2 then replaces
        // the list.
        lastPublishTime = null;
        loadNews(2);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Keeps the cursor, so the request continues after the last loaded item.
        loadNews(3);
    }

    /**
     * Returns Unit so it can serve as the Kotlin selection callback. It resets the cursor like
     * onReload but also switches the news type.
     */
    private Unit onTypeChanged(Integer type) {
        stateLayout.showLoadingView();
        lastPublishTime = null;
        newsType = type;
        loadNews(2);

        return null;
    }

    private void onNewsClick(HkStockNews news) {
        openNewsDetail(news);
    }

    private void openNewsDetail(HkStockNews news) {
        if (news == null) {
            return;
        }

        String xtag = "info_stock";
        // The detail tag depends on the item's own news type: 3 gives "info_focus_stock", and any
        // other value keeps "info_stock".
        if (news.getNewsType() == 3) {
            xtag = "info_focus_stock";
        }

        InfoDetailActivity.launch(mActivity, "", 1, news.getNewsId(), null, xtag);
    }

    /**
     * Loads a page of news.
     *
     * @param loadType 3 appends the next page, other values replace the list
     */
    private void loadNews(int loadType) {
        // Cancels a request still in flight, so a reply for an old type or cursor cannot reach the
        // list.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        loader.getNewsList(viewModel.stock.getId(),
                lastPublishTime,
                pageSize,
                newsType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<HkStockNewsResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Kept so that the next loadNews call can cancel this subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<HkStockNewsResponse> response) {
                        super.onNext(response);
                        // Called for every reply, whatever the load type, so any load-more spinner
                        // stops before the result is handled.
                        refreshLayout.finishLoadMore(true);
                        HkStockNewsResponse result = response.getData();
                        // An unsuccessful reply or missing data leaves the list unchanged; a fresh
                        // load shows the error view, whose tap reloads.
                        if (!response.isSuccess() || result == null) {
                            if (loadType != 3) {
                                stateLayout.showErrorView();
                            }
                            return;
                        }

                        List<HkStockNews> list = result.getList();
                        boolean isEmpty = Check.isEmpty(list);
                        if (isEmpty) {
                            if (loadType == 3) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                stateLayout.showEmptyView();
                            }
                        } else {
                            stateLayout.showSuccessView();

                            // For example, if a page's last item was published at time T, the next
                            // load-more request passes String.valueOf(T) as the cursor.
                            lastPublishTime = String.valueOf(list.get(list.size() - 1).getPublishTime());

                            if (loadType == 3) {
                                newsList.addAll(list);
                            } else {
                                // A fresh load drops all earlier pages and lets load-more run again.
                                newsList = list;
                                // Re-enables load-more after an earlier page ended the list; the
                                // short-page check below can switch it off again for this page.
                                refreshLayout.setNoMoreData(false);
                            }
                            adapter.updateData(newsList);
                        }

                        // A short page means there is nothing more to load
                        if (isEmpty || list.size() < pageSize) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }

                        // A fresh list starts at the top
                        if (loadType != 3 && !isEmpty) {
                            recyclerView.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        refreshLayout.finishLoadMore(false);
                        // The error view is shown for any load type once the retries are used up.
                        stateLayout.showErrorView();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_news;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Share the view model of the enclosing StockDetailFragment when there is one
        Fragment parentFragment = this;
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment)
                break;
        }
        viewModel = new ViewModelProvider(parentFragment == null ? this : parentFragment).get(StockDetailViewModel.class);

        languageView = rootView.findViewById(R.id.language_selection_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        stateLayout = rootView.findViewById(R.id.state_view);

        // Each fragment instance creates its own loader, used for every page request.
        loader = new IPOLoader();

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        stateLayout.setOnReloadListener(this::onReload);

        setupAdapter();

        // App language type 3 selects news type 3, and any other language selects type 1.
        if (Global.getAppLangType() == 3) {
            newsType = 3;
        } else {
            newsType = 1;
        }
        languageView.setSelectedTag(newsType);
        // The selector's tag is cast to Integer, so the selector must be given integer tags.
        languageView.setSelectedCallback(tag -> onTypeChanged((Integer) tag));
        lastPublishTime = null;
        // The first load is type 1, which loadNews treats as a fresh load: it replaces the list
        // and shows the error or empty view when the request fails or returns nothing.
        loadNews(1);
    }

    @Override
    public int getPageType() {
        // Tab identifier used by the stock page model.
        return StockPageModel.TAB_NEWS;
    }
}
