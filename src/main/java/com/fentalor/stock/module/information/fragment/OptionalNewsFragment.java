/*
 * Watchlist news list built on BaseNewsFragment. It fills requestPage with cursor-based requests
 * of 30 items to the loader, saves the first page per language, and shows saved items from earlier
 * runs until fresh data arrives. A full refresh runs the first time the fragment becomes visible
 * for each view, on a login event while no cursor is held, on a language change through onChanged,
 * and on refreshData or onReset. Each new request cancels the one still in flight.
 */
package com.fentalor.stock.module.information.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.NewsResponse;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;

import app.lang2.AppLanguage;
import app.lang2.ConfigChangeListener;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import observer.ResponseObserver;

public class OptionalNewsFragment extends BaseNewsFragment implements ConfigChangeListener, Refreshable {

    private Disposable requestDisposable;

    /**
     * Language type sent with each request and stored with the cache. It is reloaded from
     * AppLanguage in initBaseView and onChanged.
     */
    private int groupId;

    /**
     * Guards the load on first visibility and is reset in onDestroyView, so a recreated view loads
     * again.
     */
    private boolean hasLoadedOnVisible = false;

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        groupId = AppLanguage.getLanguageType();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_optinal_news_empty, null);
        stateLayout.setStateHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.findViewById(R.id.add_btn).setOnClickListener(this::openSearch);
        stateLayout.setEmptyView(emptyView);
        stateLayout.setTimeoutText(R.string.no_relevant_data);
        stateLayout.setErrorText(R.string.no_relevant_data);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(mActivity, R.color.grayBackground));
    }

    private void openSearch(View view) {
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class).subscribe(new NextObserver<UserManager.UserChangeEvent>() {
            @Override
            public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                // Refreshes only while lastNewsId is null, meaning before any page has set a
                // cursor or while a refresh is pending. A list that has already paged is left as
                // it is.
                if (lastNewsId == null && userChangeEvent.isLoginEvent()) {
                    refreshPage();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoadedOnVisible = false;
    }

    @Override
    protected void onVisibleChange(boolean visibility) {
        super.onVisibleChange(visibility);
        if (visibility && !hasLoadedOnVisible) {
            hasLoadedOnVisible = true;
            refreshPage();
        }
    }

    @Override
    protected void requestPage() {
        // Disposing the pending request stops a slow earlier response from overwriting a newer
        // page or advancing the cursor twice.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        // The last request argument is 1 only when OPTIONAL_ZHT is supported and OPTIONAL_CN is
        // not; otherwise it is 0.
        boolean isZht = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) &&
                !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN);
        loader.getSelfStockNewsList(lastNewsId, 30, groupId, isZht ? 1 : 0)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        finishRefreshAndLoad();
                        // Errors keep any rows already shown. Only an empty list switches to a
                        // state view: the error state when the network is connected, the timeout
                        // state when it is not.
                        if (adapter.getItemCount() == 0) {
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
                        requestDisposable = d;
                    }
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            NewsResponse newsResponse = (NewsResponse) baseResponse.getData();
                            List<NewsBean> newsBeanList = newsResponse.getNewsBeanList();
                            // When no items come back and there is no cursor, the list is empty
                            // and the empty state shows. When there is a cursor, the end has been
                            // reached and the existing rows stay.
                            if (newsBeanList == null || newsBeanList.isEmpty()) {
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    showToastRes(R.string.no_optinal_news);
                                    showEmptyState();
                                } else {
                                    showToastRes(R.string.has_no_more);
                                    showSuccessState();
                                }
                            } else {
                                // An empty cursor means the first page: replace the list and cache it
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    adapter.setDataList(newsBeanList);
                                    NewsCache.saveOptionalNews(newsBeanList, groupId);
                                } else {
                                    adapter.addDataList(newsBeanList);
                                }
                                adapter.notifyDataSetChanged();
                                showSuccessState();
                                if (TextUtils.isEmpty(lastNewsId)) {
                                    recyclerView.scrollToPosition(0);
                                }
                                // The cursor advances to the last returned item's id only after
                                // the rows are applied, so the scroll-to-top check above still
                                // sees the first-page case.
                                lastNewsId = newsBeanList.get(newsBeanList.size() - 1).getNewsId();
                                trackHkNews(newsBeanList);
                            }
                            // A short page ends paging. For example, 12 items is fewer than the 30
                            // requested, so load-more is disabled; an empty or null list disables
                            // it too.
                            refreshLayout.setNoMoreData(newsBeanList == null || newsBeanList.size() < 30);
                        } else if (isNoWatchlistCode(baseResponse.getCode())) {
                            showToastRes(R.string.no_optinal_goto);
                            showEmptyState();
                        } else {
                            // Other failures show the error state only when nothing is displayed
                            // yet.
                            if (adapter.getItemCount() == 0) {
                                showErrorState();
                            }
                        }
                        // Runs on every response path, so neither the refresh indicator nor the
                        // load-more indicator keeps spinning.
                        finishRefreshAndLoad();
                    }
                });
    }

    private boolean isNoWatchlistCode(int code) {
        return code == 806906 || code == 810305;
    }

    private void finishRefreshAndLoad() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Records one access event per page if any item's stock passes isHKStock; the loop stops at
     * the first such item.
     */
    private void trackHkNews(List<NewsBean> newsBeanList) {
        if (newsBeanList == null || newsBeanList.isEmpty()) {
            return;
        }
        boolean hk = false;
        for (NewsBean newsBean : newsBeanList) {
            newsBean.getStock();
            if (newsBean.getStock() != null && newsBean.getStock().isHKStock()) {
                hk = true;
                YXLog.d("QuoteAccess", newsBean.getTitle() + newsBean.getStock().getName());
                break;
            }
        }
        if (hk) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-Watchlist");
        }
    }

    @Override
    public void onChanged() {
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        // The new language is read before autoRefresh, which reaches refreshPage through the
        // listener set in BaseNewsFragment, so the request and the cache use it.
        groupId = AppLanguage.getLanguageType();
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void refreshData() {
        onReset();
    }

    @Override
    protected void loadCachedNews() {
        // The cache is only valid for the language it was saved with
        if (NewsCache.getOptionalLangType() != groupId) {
            return;
        }
        String json = NewsCache.getOptionalNews();
        if (!TextUtils.isEmpty(json)) {
            List<NewsBean> list = SingleManager.getGson().fromJson(json, new TypeToken<List<NewsBean>>() {}.getType());
            // Cached items are added with no cursor set, so the next first-page response replaces
            // them through setDataList.
            adapter.addDataList(list);
            adapter.notifyDataSetChanged();
            showSuccessState();
        }
    }
    @Override
    public void onReset() {
        // Without a list view there is nothing to reset.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshPage();
    }

}
