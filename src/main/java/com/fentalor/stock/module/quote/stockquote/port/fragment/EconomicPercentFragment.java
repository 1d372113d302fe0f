/*
 * Shows how much of a stock each of its top brokers holds, from the buy list of a single
 * broker-list request made with range code 5. initBaseView builds the adapter and calls loadData
 * at once. The reply goes to bindData, which stores it, fills the header labels, copies up to
 * limit rows into items and finds the largest hold ratio, which the row bars scale against. Row
 * taps open the detail screen with the full list from the stored reply. There is no polling, and
 * reloading only repeats the single request.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.EconomicDetailActivity;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import format.BrokerManager;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

public class EconomicPercentFragment extends BaseFragment {
    private TextView updateTimeText;
    private TextView countText;
    private SlimAdapter adapter;

    private Stock stock;
    private Disposable disposable;
    private EconomicResponse economicResponse;
    private NewsHttpLoader loader = new NewsHttpLoader();
    private StateLayout stateLayout;
    /**
     * Rows bound by the adapter, cleared and refilled by bindData.
     */
    private ArrayList<EconomicResponse.Economic> items = new ArrayList<>();
    /**
     * Largest hold ratio among the rows in items, used as the full-width mark for the bars.
     */
    private double maxHoldRatio;

    @Override

    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            stock = getArguments().getParcelable("KEY_STOCK");
            // KEY_LIMIT caps the number of rows and is 5 when absent; a value of 0 or less makes
            // bindData keep every row.
            limit = getArguments().getInt("KEY_LIMIT", 5);
        }
    }

    private int limit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_economic_percent;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);
        TextView emptyTip = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        ResUtils.setTopDrawableFromRes(mActivity, emptyTip, R.drawable.ic_broker_empty,
                UIUtil.dip2px(130), UIUtil.dip2px(120));
        countText = view.findViewById(R.id.count_tv);
        updateTimeText = view.findViewById(R.id.update_time_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        stateLayout.setOnReloadListener(() -> {
            reloadData();
        });
        adapter = SlimAdapter.create()
                .register(R.layout.economic_percent_item, new SlimInjector<EconomicResponse.Economic>() {
                    @Override
                    public void onInject(EconomicResponse.Economic data, IViewInjector injector) {
                        View progressBar = injector.findViewById(R.id.progress_bar);
                        // Width is the ratio's share of maxHoldRatio over a 260dp track, at least
                        // 1px, and 0 when the ratio is not positive. For example, 300 out of a
                        // 1200 maximum takes a quarter of dip2px(260).
                        final int width = ((int) Math.max(1, data.getHoldRatio() / maxHoldRatio * UIUtil.dip2px(260)));
                        progressBar.getLayoutParams().width = data.getHoldRatio() > 0 ? width : 0;

                        String title = BrokerManager.getInstance().getBrokerName(data.getBrokerCode());
                        if (TextUtils.isEmpty(title)){
                            title = "--";
                        }
                        injector.text(R.id.name_tv, title);

                        // holdRatio is divided by 100 before the percent sign is added. For
                        // example, 250 becomes 2.5 and is formatted with 2, while 50 becomes 0.5
                        // and is formatted with 3, since ratios up to 1 get 3.
                        float ratio = data.getHoldRatio() * 1.0f / 100f;
                        int degree = ratio > 1 ? 2 : 3;
                        injector.text(R.id.count_tv,Utils.reBuildNum(degree,ratio)+"%");

                        injector.itemView().setOnClickListener(v -> {
                            int position = injector.getItemPosition();

                            // Taps before any reply, or past the end of the stored buy list, do
                            // nothing.
                            ArrayList<EconomicResponse.Economic> list = economicResponse == null ? null : economicResponse.getbList();
                            if (list == null || position < 0 || position > list.size() - 1) {
                                return;
                            }

                            EconomicDetailActivity.start(mActivity, stock,  injector.getItemPosition(),list);
                        });
                    }
                })
                .updateData(items)
                .attachTo(recyclerView);
        loadData();
    }

    private void reloadData() {
        stateLayout.showLoadingView();
        loadData();
    }

    private void loadData() {
        // Any earlier request still running is disposed first, so only the latest reply gets
        // bound.
        dispose();
        loader.getStockBrokerList(stock.getMarket(), stock.getCode(), 5)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A failed reply or one without data shows the empty view.
                        if (response.isSuccess() && response.getData() != null) {
                            bindData((EconomicResponse) response.getData());
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateLayout.showErrorView();
                    }
                });
    }

    private void bindData(EconomicResponse economicResponse) {
        this.economicResponse = economicResponse;
        // The reply is kept for row taps even when the subscription is already disposed, for
        // example by dispose(); in that case no view is touched.
        if (disposable != null && disposable.isDisposed()) {
            return;
        }

        List<EconomicResponse.Economic> list = economicResponse.getbList();
        // Only the buy list is shown, and an empty one shows the empty view.
        if (!list.isEmpty()) {
            stateLayout.showSuccessView();
            String date = DateUtil.changeDateFormat(economicResponse.getLatestTime(),
                    "yyyyMMddHHmmssSSS", "yyyy-MM-dd");
            updateTimeText.setText(String.format(ResUtils.getStringFromTop(R.string.broker_percent_update_tip), date));
            // The header shows the broker count and the total hold ratio divided by 100 with a
            // percent sign.
            countText.setText(String.format(ResUtils.getStringFromTop(R.string.broker_total_count),
                    economicResponse.getBrokerCount(),
                    Utils.reBuildNum(2, economicResponse.getTotalHoldRatio() * 1.0f / 100f) + "%"));
            items.clear();
            maxHoldRatio = 0;
            // For example, a limit of 5 with 12 rows keeps 5, and a limit of 0 keeps all 12.
            final int count = limit > 0 ? Math.min(limit, list.size()) : list.size();
            for (int i = 0; i < count; i++) {
                items.add(list.get(i));
                if (list.get(i).getHoldRatio() > maxHoldRatio) {
                    maxHoldRatio = list.get(i).getHoldRatio();
                }
            }
            // items is refilled in place, so the adapter is told to redraw every row.
            adapter.notifyDataSetChanged();
        } else {
            stateLayout.showEmptyView();
        }
    }

    /**
     * Cancels a pending request and does nothing when no live subscription is held.
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
