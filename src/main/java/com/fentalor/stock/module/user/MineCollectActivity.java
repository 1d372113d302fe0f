/*
 * Shows the user's bookmarked news in pages of 30, with an edit mode for picking and deleting
 * entries. collectList is the one in-memory list: loadCollectList appends pages using its size as
 * the offset, the adapter binds rows from it, and refreshView sets the empty view, edit toggle and
 * delete button from it and from editMode. Deleting removes the selected items locally first,
 * sends their ids to the server, and restores a snapshot if the call fails. Scrolling to the end
 * loads the next page, and a running load is cancelled before a new one starts.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.StarNews;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import observer.ResponseObserver;

import app.ui.event.AbstractEventBase;

/**
 * description ：我的收藏
 */
public class MineCollectActivity extends BaseActivity {

    private TextView editTextView;
    private Button deleteButton;
    /**
     * When true, rows show a selection icon and a tap toggles selection instead of opening the
     * article. refreshView forces it off once the list is empty.
     */
    private boolean editMode;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * Holds every page loaded so far in server order. Its size is sent as the offset of the next
     * page, so removing items locally shifts where the next page starts.
     */
    private List<StarNews> collectList = new ArrayList<>();
    private StateLayout stateLayout;
    private InformationLoader informationLoader = new InformationLoader();
    /**
     * Handle of the newest page request, kept so that a new load can cancel one that is still
     * running.
     */
    private Disposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect);
        initViews();

        // Requests the first page at offset 0. onResume runs right after, and if the page has not
        // arrived yet, refreshView shows the empty view until it does.
        loadCollectList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    private void initViews() {
        editTextView = findViewById(R.id.edit_tv);
        deleteButton = findViewById(R.id.delete_btn);
        stateLayout = findViewById(R.id.state_layout);
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        // Retrying from the error view requests the next page at the current list size, not from
        // the start.
        stateLayout.setOnReloadListener(this::loadCollectList);
        initList();
        addLoadMoreListener();
        editTextView.setOnClickListener(v -> onEditClick(v));
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AbstractEventBase.class).subscribe(new ResponseObserver() {
            public void onEvent(AbstractEventBase eventBase) {
                super.onNext(eventBase);
                throw null;
            }

            @Override
            public void onNext(Object o) {
                java.util.Objects.requireNonNull(o);
                onEvent(null);
            }
        });
    }

    private void initList() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(R.layout.star_news_item, new SlimInjector<StarNews>() {
                    @Override
                    public void onInject(StarNews collectNews, IViewInjector injector) {
                        int position = injector.getItemPosition();
                        // Selected rows get the checked icon and a highlighted border; the rest
                        // get the unchecked icon and a plain border.
                        if (collectList.get(position).isSelected()) {
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_selected);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_selected_bg);
                        } else {
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_un_select);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_bg);
                        }
                        if (editMode) {
                            injector.visible(R.id.select_status_iv);
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            injector.gone(R.id.select_status_iv);
                            deleteButton.setVisibility(View.GONE);
                        }
                        injector.text(R.id.title_tv, collectNews.getTitle());
                        injector.text(R.id.source_tv, collectNews.getSource());
                        injector.text(R.id.time_tv, DateUtil.getCollectNewsPublishTime(collectNews.getPublishTime()));
                        List<String> images = collectNews.getImageUrl();
                        // Rows without images hide the poster. Only the first URL is used, and an
                        // empty first URL leaves the poster visible without loading anything.
                        boolean isEmptyImg = images == null || images.isEmpty();
                        if (isEmptyImg) {
                            injector.gone(R.id.poster_iv);
                        } else {
                            injector.visible(R.id.poster_iv);
                            String imgUrl = images.get(0);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                ImageLoader.loadRoundedSafe(BaseApplication.get(), imgUrl, UIUtil.dip2px(2.0F),
                                        (ImageView) injector.findViewById(R.id.poster_iv));
                            }
                        }

                        injector.clicked(R.id.item_view, v -> {
                            //编辑状态
                            if (editMode) {
                                // The position is read at click time rather than captured at bind
                                // time, so the tap toggles the item that is currently in that row.
                                StarNews collectSelected = collectList.get(injector.getItemPosition());
                                collectSelected.setSelected(!collectSelected.isSelected());
                                refreshView();
                            } else {
                                // Skip type 1 or 2 opens the detail screen with that type and the
                                // news id; any other value makes the tap do nothing.
                                int skipType = collectNews.getSkipType();
                                if (skipType == 1) {
                                    InfoDetailActivity.start(MineCollectActivity.this, "", 1, collectNews.getNewsId());
                                } else if (skipType == 2) {
                                    InfoDetailActivity.start(MineCollectActivity.this, "", 2, collectNews.getNewsId());
                                }
                            }
                        });
                    }

                })
                .attachTo(recyclerView);

        adapter.updateData(collectList);
    }

    private void onEditClick(View v) {
        // Leaving edit mode clears every selection, so the count starts at zero the next time edit
        // mode is entered.
        editMode = !editMode;
        if (!editMode) {
            //取消编辑模式时，将所有选中态清除
            for (StarNews news : collectList) {
                news.setSelected(false);
            }
            editTextView.setText(R.string.edit);
        } else {
            editTextView.setText(R.string.cancel);
        }
        refreshView();
    }

    private void refreshView() {
        // An empty list, for example after deleting the last items, forces edit mode off and hides
        // the edit toggle. A non-empty list leaves the views as loadCollectList set them.
        if (collectList.isEmpty()){
            stateLayout.showEmptyView();
            editTextView.setVisibility(View.GONE);
            editMode = false;
            editTextView.setText(R.string.edit);
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    private void updateDeleteButton() {
        // The button shows only in edit mode while there are items. It reads as the delete label
        // followed by the count, so three selected gives label(3), and it is disabled while
        // nothing is selected.
        if (editMode && !collectList.isEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        int selectCount = getSelectedCount();
        if (selectCount <= 0) {
            deleteButton.setText(getString(R.string.delete));
        } else {
            deleteButton.setText(String.format(Locale.CHINA, "%s(%d)", getString(R.string.delete), selectCount));
        }
        deleteButton.setEnabled(selectCount > 0);
    }

    private int getSelectedCount() {
        int count = 0;
        for (StarNews notice : collectList) {
            if (notice.isSelected()) {
                count ++;
            }
        }
        return count;
    }

    private void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean mIsScrollingDown = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page only when three things hold: scrolling has stopped, the
                    // last row is fully visible, and the last scroll step moved down the list (dy
                    // > 0). A settle at the bottom after scrolling back up therefore does not
                    // trigger a load.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        //真正在向上滑动才触发loadMore
                        if (mIsScrollingDown) {
                            loadCollectList();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest scroll delta counts, so any upward step resets the flag.
                mIsScrollingDown = dy > 0;
            }
        });
    }

    private void onDeleteClick(View v) {
        int count = getSelectedCount();
        // The dialog shows the selected count and runs deleteSelected only on confirm.
        Tip.showEmptyTitleDialog(this, String.format(getString(R.string.confirm_delete_count), count),
                this::deleteSelected);
    }

    private void deleteSelected() {
        // A shallow copy is taken before removal so either failure path can put the list back in
        // its old order. Restored items are still flagged as selected.
        final List<StarNews> before = new ArrayList<>(collectList);
        Iterator<StarNews> iterator = collectList.iterator();
        StringBuilder ids = new StringBuilder();
        while (iterator.hasNext()) {
            StarNews news = iterator.next();
            if (news.isSelected()) {
                ids.append(news.getNewsId()).append("|");
                // Items leave the list before the request is sent, so the screen updates at once
                // and the server result only decides whether the change is kept.
                iterator.remove();
            }
        }
        if (ids.length() > 0) {
            // Ids are joined with "|". Selecting A and B builds "A|B|", and removing the last
            // separator gives "A|B".
            ids.deleteCharAt(ids.lastIndexOf("|"));
        }
        // Binding to STOP drops the response if the screen stops first; in that case the local
        // removal stays and no restore happens.
        informationLoader.starInformation(ids.toString(), false)
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.STOP))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        Tip.showCopiedToast(R.string.delete_fail);
                        collectList.clear();
                        collectList.addAll(before);
                        refreshView();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            Tip.showCopiedToast(R.string.delete_success);
                            //更新列表，不足一页时加载更多
                            refreshView();
                            // After a delete, a list shorter than one page of 30 asks for more at
                            // the new offset, refilling the screen with what followed the removed
                            // items.
                            if (collectList.size() < 30) {
                                loadCollectList();
                            }
                        } else {
                            Tip.showErrorToast(response.getMsg());
                            collectList.clear();
                            collectList.addAll(before);
                            refreshView();
                        }
                    }
                });
    }

    private void loadCollectList() {
        // Cancelling a running load keeps two responses for the same offset from both being
        // appended, which would duplicate items.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Page size is 30 and the offset is how many items are already held. For example, with 30
        // loaded, the next call asks for items from 30 onward.
        informationLoader.getStarNewsList(30, collectList.size())
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.STOP))
                .subscribe(new ResponseObserver<BaseResponse<StarListResponse>>(){

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An error switches to the error view even when earlier pages are already
                        // loaded.
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Stores this request's handle so the next loadCollectList can cancel it.
                        MineCollectActivity.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(BaseResponse<StarListResponse> response) {
                        if (response.isSuccess()) {
                            // Each page is appended to the list, and an empty page leaves it as it
                            // was.
                            collectList.addAll(response.getData().getStarNewsList());
                            if (collectList.isEmpty()) {
                                stateLayout.showEmptyView();
                                editTextView.setVisibility(View.GONE);
                            } else {
                                stateLayout.showSuccessView();
                                editTextView.setVisibility(View.VISIBLE);
                            }
                            refreshView();
                        } else {
                            Tip.showErrorToast(response.getMsg());
                            stateLayout.showErrorView();
                        }
                    }
                });
    }

}
