/*
 * Base screen for a list with pull-to-refresh, a state overlay and a title bar, all taken from one
 * shared layout. Subclasses use the protected view fields once initBaseView has filled them. They
 * then call the show…State methods, which pair the overlay shown with whether load-more is
 * allowed. Network changes reported through INetStateable show or hide the title bar's notice.
 */
package com.fentalor.stock.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.feature.INetStateable;

public class BaseRecyclerActivity extends BaseActivity implements INetStateable {
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;
    protected SmartRefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected TextView notificationText;
    protected View goHeadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_recycler_view;
    }

    @Override
    protected void initBaseView() {
        // Lookups run after the super call and the fields stay null until then, so the state
        // methods and onNetStateChanged depend on this having run.
        super.initBaseView();
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        stateLayout = findViewById(R.id.state_view);
        notificationText = findViewById(R.id.tv_notification);
        goHeadView = findViewById(R.id.go_head_iv);
    }


    /**
     * Only the success state turns load-more on. Empty, timeout and error turn it off, so paging
     * can't start without a loaded list.
     */
    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    protected void setTitleRes(int id) {
        setTitleText(getString(id));
    }

    /**
     * true hides the title bar's network notice and false shows it.
     */
    @Override
    public void onNetStateChanged(boolean connectState) {
        if (connectState) {
            titleBar.dismissNetNotification();
        } else {
            titleBar.showNetNotification();
        }
    }
}
