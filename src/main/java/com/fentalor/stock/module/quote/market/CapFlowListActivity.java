/*
 * Paged list of fund-flow entries, either inflow or outflow, for a derivative type given in the
 * intent. Each request sends the cursor nextPageRef and a page size of 30. Refresh and retry reset
 * the cursor to 0 and clear the list when the answer arrives, while load-more continues from the
 * last cursor. Every row is drawn against maxNetInflow, the largest absolute net inflow seen so
 * far, and StateLayout switches between rows, empty and error views depending on what has been
 * loaded.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.market.view.FundFlowItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * <pre>
 *     desc   : 资金流向详情页
 * </pre>
 */
public class CapFlowListActivity extends BaseActivity {

    private StateLayout    stateLayout;
    private RecyclerView   recyclerView;
    private SmartRefreshLayout refreshLayout;

    private TitleBar titleBar;
    private TextView flowDirectionText;

    private final int pageSize = 30;

    private SlimAdapter adapter;

    /**
     * Both this and flowType are required; if either extra is empty the screen closes.
     */
    private String   derivativeType;
    private String   flowType;
    /**
     * Paging cursor: 0 means the first page, and after each non-empty page it takes the value from
     * getNextPageRef.
     */
    private int      nextPageRef;
    /**
     * Only grows, because calcMaxInflow keeps the larger of the new page maximum and this value,
     * and resetAndReload does not reset it.
     */
    private double   maxNetInflow;
    private MarketLoader marketLoader = new MarketLoader();

    /**
     * Handed to the adapter; each successful answer calls notifyDataSetChanged after changing it.
     */
    private List dataList = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capflow_list_layout;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        if (getIntent().getExtras()!=null){
             derivativeType = getIntent().getStringExtra("DerivativeType");
             flowType = getIntent().getStringExtra("CapFlowType");
        }

        if (TextUtils.isEmpty(derivativeType)||TextUtils.isEmpty(flowType)){
            finish();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        stateLayout = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout  = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(true);

        titleBar =(TitleBar) findViewById(R.id.title_bar);
        flowDirectionText = findViewById(R.id.tv_flow_direction_key);

        // Any flowType other than "inflow" gets the outflow title and label.
        if ("inflow".equals(flowType)) {
            titleBar.setTitle(getString(R.string.finance_inflow));
            flowDirectionText.setText(getString(R.string.finance_net_inflow));
        } else {
            titleBar.setTitle(getString(R.string.finance_outflow));
            flowDirectionText.setText(getString(R.string.finance_net_outflow));
        }

        stateLayout.setOnReloadListener(new StateLayout.ReloadListener() {
            @Override
            public void onReload() {
                resetAndReload();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                resetAndReload();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestCapFlowList();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row reads maxNetInflow when bound, so notifyDataSetChanged after a page also
        // redraws visible rows against a larger maximum.
        adapter = SlimAdapter.create().register(R.layout.item_fund_flow_list, FundFlowResponse.FundFlowListBean.class, new SlimInjector<FundFlowResponse.FundFlowListBean>() {
            @Override
            public void onInject(FundFlowResponse.FundFlowListBean data, IViewInjector injector) {
                FundFlowItemView itemView = (FundFlowItemView)injector.findViewById(R.id.mFundFlowItemView);
                itemView.updateData(data,maxNetInflow);
            }
        }).attachTo(recyclerView);

        adapter.updateData(dataList);
        // The first request runs right away with nextPageRef still 0.
        requestCapFlowList();
    }

    private void resetAndReload() {
        // Clears the no-more flag so load-more works again after a list that had ended.
        refreshLayout.setNoMoreData(false);
        nextPageRef = 0;
        requestCapFlowList();
    }

    private void requestCapFlowList() {
        // Refresh, retry and load-more all use this call, and the value of nextPageRef decides
        // which page is fetched.
        marketLoader.queryCapFlowList(derivativeType, flowType, nextPageRef, pageSize)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // On failure, rows already loaded stay visible, and the error view appears
                        // only when nothing has been loaded.
                        if (!dataList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onNext(Object object) {
                        // Forwards to the BaseResponse overload below.
                        onNext((BaseResponse) object);
                    }

                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (response != null && response.isSuccess()) {
                            FundFlowResponse data = (FundFlowResponse)response.getData();
                            if (data != null) {
                                List<FundFlowResponse.FundFlowListBean> list = data.getList();
                                // A null or empty page leaves dataList, the cursor and
                                // maxNetInflow as they are, but the no-more flag and the adapter
                                // are still updated.
                                if (list != null&& list.size()>0) {
                                    // The old rows are cleared only when the first page arrives,
                                    // so they stay on screen while a refresh is running.
                                    if (nextPageRef == 0){
                                        dataList.clear();
                                    }
                                    dataList.addAll(list);
                                    nextPageRef = data.getNextPageRef();

                                    // Computed from this page alone, then combined with the
                                    // earlier maximum inside calcMaxInflow.
                                    maxNetInflow = calcMaxInflow(list);
                                }
                                // When the server reports no more pages, further load-more is
                                // turned off.
                                refreshLayout.setNoMoreData(!data.isHasMore());
                                adapter.notifyDataSetChanged();
                            }
                            // A successful answer with nothing loaded shows the empty view rather
                            // than the error view.
                            if (!dataList.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showEmptyView();
                            }
                        } else {
                            if (!dataList.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showErrorView();
                            }
                        }
                    }
                });

    }

    /**
     * Sorts a copy by absolute net inflow, largest first, so the caller's list keeps its order. It
     * needs a non-empty list, which the caller checks. Example: net inflows -8, 3 and 5 with a
     * previous maximum of 6 sort to 8, 5, 3, and max(8, 6) returns 8.
     */
    private double calcMaxInflow(List<FundFlowResponse.FundFlowListBean> list) {
        List<FundFlowResponse.FundFlowListBean> beans =new ArrayList<FundFlowResponse.FundFlowListBean>();
        beans.addAll(list);
        Collections.sort(beans, new Comparator<FundFlowResponse.FundFlowListBean>() {
            @Override
            public int compare(FundFlowResponse.FundFlowListBean o1, FundFlowResponse.FundFlowListBean o2) {
                return Double.compare(Math.abs(o2.getAsset().getNetInflow()),Math.abs(o1.getAsset().getNetInflow()));
            }
        });
        FundFlowResponse.FundFlowListBean maxBean = beans.get(0);
        return Math.max(Math.abs(maxBean.getAsset().getNetInflow()),maxNetInflow);
    }
}
