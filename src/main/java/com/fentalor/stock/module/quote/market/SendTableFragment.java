/*
 * Lists delivered IPO records for the "hk" market, loaded from IPOLoader into a RecyclerView
 * inside a state layout that shows success, empty, error or timeout. Loading starts each time the
 * fragment becomes visible, on refreshData, on the state layout's retry, and on a load-more pull.
 * Every load replaces the whole list and then marks no more data, since the request takes no page
 * argument. Outcomes are also reported to a hosting activity that implements ListLoadHost, so it
 * can stop its own refresh. The adapter is created on first visibility, before the first load
 * there.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.api.ipo.response.IpoDelivered;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SendTableFragment extends BaseFragment implements OnLoadMoreListener, Refreshable, StateLayout.ReloadListener {

    /**
     * Handed to the adapter once in onVisibleChange. Each load refills it in place and then
     * notifies the adapter.
     */
    private List dataList = new ArrayList();
    private SmartRefreshLayout refreshLayout;
    private StateLayout stateLayout;
    private SlimAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Uses a fresh IPOLoader on each call. bindToLifecycle drops the response if the fragment's
     * lifecycle ends first.
     */
    private void loadData() {
        IPOLoader loader = new IPOLoader();
        loader.getDeliveredList("hk")
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A connected device gets the error view; a disconnected one gets the
                        // timeout view.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            stateLayout.showErrorView();
                        } else {
                            stateLayout.showTimeoutView();
                        }
                        if (mActivity instanceof ListLoadHost) {
                            ((ListLoadHost) mActivity).onLoadError();
                        }

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A non-success response, or one without data, shows the error view and
                        // leaves the previous rows in place.
                        if (response.isSuccess() && response.getData() != null) {

                            List<IpoDelivered> ipoDelivereds = (List<IpoDelivered>) response.getData();
                            // Sorts by status in descending order; for example, statuses 1, 3, 2
                            // become 3, 2, 1.
                            Collections.sort(ipoDelivereds, (o1, o2) -> o2.getStatus() - o1.getStatus());
                            dataList.clear();
                            dataList.addAll(ipoDelivereds);
                            adapter.notifyDataSetChanged();
                            if (!dataList.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showEmptyView();
                            }

                            // The whole list arrives at once, so the footer is marked as having
                            // nothing more.
                            refreshLayout.setNoMoreData(true);
                        } else {
                            stateLayout.showErrorView();
                        }
                        // Ends the load-more footer whether or not the response succeeded.
                        refreshLayout.finishLoadMore();
                        if (mActivity instanceof ListLoadHost) {
                            ((ListLoadHost) mActivity).onLoadComplete();
                        }

                    }
                });
    }

    /**
     * Statuses 1 and 2 use local strings, and any other status shows the server's own description.
     * Each text goes through rebuildStringWithNoneEmpty before display.
     */
    private void bindItem(IpoDelivered item, IViewInjector injector) {
        if (item == null) {
            return;
        }
        String stateDesc;
        if (item.getStatus() == 1) {
            stateDesc = getString(R.string.processing);
        } else if (item.getStatus() == 2) {
            stateDesc = getString(R.string.passed_the_hearing);
        } else {
            stateDesc = item.getStatusDesc();
        }

        TextView tvCompanyName = injector.findViewById(R.id.tv_company_name);
        TextView tvApplyDate = injector.findViewById(R.id.tv_apply_date);
        TextView tvState = injector.findViewById(R.id.tv_state);

        tvCompanyName.setText(Utils.rebuildStringWithNoneEmpty(item.getCompanyName()));
        tvApplyDate.setText(Utils.rebuildStringWithNoneEmpty(item.getPubDate()));
        tvState.setText(Utils.rebuildStringWithNoneEmpty(stateDesc));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_send_table;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        stateLayout = rootView.findViewById(R.id.state_layout);
        refreshLayout = rootView.findViewById(R.id.m_refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtil.getDrawable(mActivity, R.drawable.line_divider), true));
        // Refresh is disabled while load-more is enabled, so pulling up is how the user reloads
        // this list.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        stateLayout.setOnReloadListener(this);
        stateLayout.setEmptySrc(R.drawable.ic_empty);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // The adapter is created only once, the first time the fragment is shown, with
        // IpoDelivered rows bound by bindItem.
        if (visible && adapter == null) {
            adapter = SlimAdapter.create().register(R.layout.item_send_table, IpoDelivered.class, (item, injector) -> {
                bindItem(item, injector);
            }).attachTo(recyclerView);
            adapter.updateData(dataList);
        }
        // Each time the fragment becomes visible, the list is loaded again.
        if (visible) {
            refreshLayout.setNoMoreData(true);
            loadData();
        }
    }
    @Override
    public void refreshData() {
        // refreshLayout is assigned in initBaseView, so calls made before the view exists do
        // nothing.
        if(refreshLayout!=null){
            refreshLayout.setNoMoreData(true);
            loadData();
        }
    }
    @Override
    public void onReload() {
        refreshData();
    }



}
