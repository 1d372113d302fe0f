/*
 * Fragment counterpart of the list screen base, with no title bar. It binds the refresh layout,
 * list, state overlay and notice views from its own layout. Load-more is on only in the success
 * state. Toasts go through Tip's error toast and only while isShowing() is true, so messages from
 * a hidden fragment are dropped.
 */
package com.fentalor.stock.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;

public class BaseRecyclerFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;
    protected SmartRefreshLayout refreshLayout;
    protected TextView notificationText;
    protected View goHeadView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refresh_recycler_view;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Views come from rootView, and the fields are null until this runs.
        stateLayout = rootView.findViewById(R.id.state_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        notificationText = rootView.findViewById(R.id.tv_notification);
        goHeadView = rootView.findViewById(R.id.go_head_iv);
    }

    /**
     * Resolves the string, then goes through the same visibility check as showToast.
     */
    protected void showToastRes(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String content) {
        if (isShowing()) {
            Tip.showErrorToast(content);
        }
    }


    /**
     * Same pairing as the activity: success allows load-more, and every other state blocks it.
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
}
