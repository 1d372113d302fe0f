/*
 * Loads the waiting-to-list IPO entries for the HK market and shows them in a list inside a
 * StateLayout. The StateLayout switches between loading, empty, error and content views.
 * Visibility, the state layout's reload and the host's refresh all lead to refreshData, which
 * requests the list and routes the result to onLoaded or onFailed. Both handlers update the state
 * layout and then report to the activity if it implements ListLoadHost, so a host can end its own
 * refresh indicator either way. The inner adapter reads ipoList, the one list the handlers
 * replace.
 */
package com.fentalor.stock.module.quote.market;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPO centre's "waiting to list" tab: HK IPOs whose subscription has closed and that are not
 * listed yet. Loads when shown and on the host's pull to refresh, and tells a ListLoadHost when a
 * load ends.
 */
public class WaitingListFragment extends BaseFragment implements Refreshable, StateLayout.ReloadListener {
    /**
     * The status value this tab passes in the IPO list request.
     */
    private static final int STATUS_WAITING = 1;

    private final List<IPO> ipoList = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private StateLayout stateLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_waiting_list;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        stateLayout = view.findViewById(R.id.state_layout);
        // The fragment handles the state layout's retry itself, through onReload.
        stateLayout.setOnReloadListener(this);
        stateLayout.setEmptyText(R.string.empty_waiting_list);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            refreshData();
        }
    }

    @Override
    public void onReload() {
        // Only a user retry shows the loading view first; visibility changes and host refreshes
        // load over the current content.
        stateLayout.showLoadingView();
        refreshData();
    }

    @Override
    public void refreshData() {
        // bindToLifecycle ties the request to the fragment's lifecycle, so no result is delivered
        // after that lifecycle ends.
        new IPOLoader().getIPOList(new IPOListRequest("hk", STATUS_WAITING))
                .compose(bindToLifecycle())
                .subscribe(this::onLoaded, this::onFailed);
    }

    private void onLoaded(BaseResponse<List<IPO>> response) {
        // A response that arrives but reports failure is handled like a network error, with no
        // throwable.
        if (!response.isSuccess()) {
            onFailed(null);
            return;
        }
        ipoList.clear();
        // Null data counts as an empty result: the list is cleared and the empty view shows.
        if (response.getData() != null) {
            ipoList.addAll(response.getData());
        }
        adapter.notifyDataSetChanged();
        if (ipoList.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
        // The host is told on every success, including an empty result, so it can finish its
        // refresh.
        if (mActivity instanceof ListLoadHost) {
            ((ListLoadHost) mActivity).onLoadComplete();
        }
    }

    private void onFailed(Throwable error) {
        stateLayout.showErrorView();
        if (mActivity instanceof ListLoadHost) {
            ((ListLoadHost) mActivity).onLoadError();
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A plain holder; the row's views are looked up on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waiting_list, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            IPO ipo = ipoList.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(ipo.getStockName());
            ((TextView) holder.itemView.findViewById(R.id.tv_code)).setText(ipo.getStockCode() + "." + ipo.getExchangeType().toUpperCase());
            ((TextView) holder.itemView.findViewById(R.id.tv_status)).setText(ipo.getLabelStatusName());
        }

        @Override
        public int getItemCount() {
            return ipoList.size();
        }
    }
}
