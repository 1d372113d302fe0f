/*
 * Abstract fragment that shows a market overview for one derivative type, which each subclass
 * supplies through getDerivativeType(). When the fragment becomes visible it starts a timer that
 * keeps reloading the underlying asset quote. It also fires one merged batch of requests, and each
 * response is routed by the runtime type of its data to the outstanding-distribution,
 * financial-report, inflow, outflow or bull/bear view. Hiding the fragment stops the timer, and
 * pull-to-refresh runs the whole load again. The market and symbol fields are shared state read at
 * request time, so a new selection only shows on the next tick or refresh.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.market.view.BullAndBearView;
import com.fentalor.stock.module.quote.market.view.FinancialReportView;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.market.view.UnderlyingDerivativeView;
import com.fentalor.stock.module.quote.market.view.UnderlyingItemView;
import com.fentalor.stock.utils.ClickThrottle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class DerivativeBaseFragment extends BaseFragment implements UnderlyingItemView.UnderlyingSelectListener {

    /**
     * Default underlying until onMarketSymbolSelected replaces it. These fields are read again on
     * every request rather than captured once.
     */
    private String market = "hk";
    private String symbol = "HSI";

    private SmartRefreshLayout refreshLayout;
    private UnderlyingDerivativeView underlyingView;
    private OutstandingDistributionView outstandingView;
    private FinancialReportView financialReportView;
    private View bottomDivider;
    private FundFlowView inFlowView;
    private FundFlowView outFlowView;
    private View bullAndBearDivider;
    private BullAndBearView bullAndBearView;

    private MarketLoader marketLoader;
    /**
     * Handle of the current polling timer. startPolling stores it and stopPolling disposes it, so
     * this field tracks at most one running timer.
     */
    private Disposable pollingDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cbbc_layout;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        refreshLayout = view.findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        underlyingView = view.findViewById(R.id.mUnderlyingDerivativeView);
        underlyingView.setUnderlyingView(this);

        outstandingView = view.findViewById(R.id.mOutstandingDistributionView);

        financialReportView = view.findViewById(R.id.mFinancialReportView);
        // getDerivativeType is first called here during view setup, so a subclass must be able to
        // answer it by this point.
        financialReportView.setDerivativeType(getDerivativeType());
        bottomDivider = view.findViewById(R.id.bottom_divider);

        inFlowView = view.findViewById(R.id.mFundInView);
        outFlowView = view.findViewById(R.id.mFundOutView);
        // Both fund-flow views are the same class and differ only by the direction string passed
        // here.
        inFlowView.setType(getDerivativeType(), "inflow");
        outFlowView.setType(getDerivativeType(), "outflow");


        bullAndBearView = view.findViewById(R.id.mBullAndBearView);
        bullAndBearView.setType(getDerivativeType());
        bullAndBearDivider = view.findViewById(R.id.divider_bull_and_bear);

        view.findViewById(R.id.tv_warrant).setOnClickListener(this::onWarrantClick);
    }

    private void onWarrantClick(View view) {
        if (ClickThrottle.isIntervalElapsed()) {
            WarrantNetFlowActivity.start(mActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is created here, so refreshData and loadAssetTop rely on onCreate having run
        // before the first visibility change.
        marketLoader = new MarketLoader();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Becoming visible restarts polling and reloads everything. Becoming hidden stops only the
        // timer; the one-shot batch stays tied to the lifecycle binding.
        if (isVisible) {
            refreshData();
        } else {
            stopPolling();
        }
    }

    private void stopPolling() {
        // The null check covers hiding before any poll has started. The isDisposed check skips
        // disposing a timer twice.
        if (pollingDisposable != null && !pollingDisposable.isDisposed()) {
            pollingDisposable.dispose();
        }
    }

    private void refreshData() {
        // startPolling disposes any running timer first, so repeated refreshes do not stack
        // timers.
        startPolling();

        List<Observable> disposables = new ArrayList<>();
        // The outstanding-distribution request is only added for the cbbc type. Other types never
        // feed outstandingView from here.
        if ("cbbc".equals(getDerivativeType())) {
            disposables.add(marketLoader.queryCBBCTop(market.toLowerCase(), symbol, 0));
        }
        disposables.add(marketLoader.queryFinanceTop(getDerivativeType(), 0, 5));
        disposables.add(marketLoader.queryCapFlowInTop(getDerivativeType()));
        disposables.add(marketLoader.queryCapFlowOutTop(getDerivativeType()));
        disposables.add(marketLoader.queryPbSignalList(getDerivativeType(), 0L, 0L, 5, null));

        // mergeArrayDelayError subscribes to every request at once and passes each response on as
        // it arrives. An error from one request is held until the others finish, so one failure
        // does not drop the rest.
        Observable
                .mergeArrayDelayError(disposables.toArray(new Observable[0]))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);

                        // Responses arrive as raw Object and are dispatched on the type of
                        // getData(). Unsuccessful responses and unmatched data types are dropped
                        // silently.
                        if (o instanceof BaseResponse) {
                            if (((BaseResponse<Object>) o).isSuccess()) {
                                BaseResponse<Object> response = (BaseResponse<Object>) o;

                                if (response.getData() instanceof PearBullOutstandingResponse) {
                                    updateOutstanding((PearBullOutstandingResponse)
                                            response.getData());
                                } else if (response.getData() instanceof FinancialReportResponse) {
                                    updateFinancialReport((FinancialReportResponse)
                                            response.getData());
                                } else if (response.getData() instanceof FundFlowInResponse) {
                                    // The maximum absolute net inflow is computed from the same
                                    // response's list and passed to the view along with it.
                                    updateInFlow((FundFlowInResponse) response.getData(),
                                            findMaxAbsNetInflow(((FundFlowInResponse) response.getData()).getList()));
                                } else if (response.getData() instanceof FundFlowOutResponse) {
                                    updateOutFlow((FundFlowOutResponse) response.getData(),
                                            findMaxAbsNetInflow(((FundFlowOutResponse) response.getData()).getList()));
                                } else if (response.getData() instanceof PbSignalResponse) {
                                    updateBullAndBear((PbSignalResponse) response.getData());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    private void startPolling() {
        stopPolling();

        // Initial delay 0 loads the asset quote immediately, then every getMarketStatusFreq()
        // seconds. This timer is stopped only through stopPolling: on hide, or when an asset load
        // fails.
        Observable.interval(0, GlobalSettingManager.get().getMarketStatusFreq(), TimeUnit.SECONDS)
                .subscribe(new NextObserver() {
                    public void onInterval(Long aLong) {
                        super.onNext(aLong);
                        loadAssetTop();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each tick is cast to Long and forwarded to onInterval, which calls the
                        // parent's onNext and then loadAssetTop.
                        onInterval((Long) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeping the subscription lets stopPolling cancel this timer later.
                        pollingDisposable = d;
                    }
                });
    }

    private void loadAssetTop() {
        marketLoader.queryAssetTop(getDerivativeType(), market, symbol)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<AssetWarrantResponse>>() {
                    @Override
                    public void onNext(BaseResponse<AssetWarrantResponse> assetWarrantResponseBaseResponse) {
                        super.onNext(assetWarrantResponseBaseResponse);
                        // A null or unsuccessful response stops polling. A successful response
                        // with null data leaves polling running and only skips the update.
                        if (assetWarrantResponseBaseResponse != null && assetWarrantResponseBaseResponse.isSuccess()) {
                            AssetWarrantResponse entity = assetWarrantResponseBaseResponse.getData();
                            if (entity != null) {
                                updateUnderlying(entity);
                            }
                        } else {
                            stopPolling();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request also stops polling; it resumes only on the next
                        // visibility change or refresh.
                        stopPolling();
                    }
                });
    }

    private void updateUnderlying(AssetWarrantResponse entity) {
        // The view receives 1 for the cbbc type and 0 for any other type.
        underlyingView.updateUnderlyingDerivative(entity, "cbbc".equals(getDerivativeType()) ? 1 : 0);
        if ("cbbc".equals(getDerivativeType())) {

        } else {

        }
    }

    private void updateOutstanding(PearBullOutstandingResponse response) {
        // The index flag is derived from the current market and symbol; with the defaults this
        // checks hk/HSI.
        response.setIndex(Stock.newStock(market.toLowerCase(), symbol).isIndexStock());
        outstandingView.updateOutstanding(response, null);
    }

    private void updateFinancialReport(FinancialReportResponse response) {
        financialReportView.updateReport(response);
        // The divider copies the report view's visibility after the update, so it hides whenever
        // the report view hides itself.
        bottomDivider.setVisibility(financialReportView.getVisibility());
    }

    private void updateInFlow(FundFlowInResponse response, double max) {
        inFlowView.updateFundFlow(response, max);
    }

    private void updateOutFlow(FundFlowOutResponse response, double max) {
        outFlowView.updateFundFlow(response, max);
    }

    private void updateBullAndBear(PbSignalResponse response) {
        bullAndBearView.setData(response);
        bullAndBearDivider.setVisibility(bullAndBearView.getVisibility());
    }

    /**
     * Returns the largest absolute net inflow in the list, or 0 for a null or empty list. A copy
     * is sorted by descending absolute value so the response's own order is untouched, and the
     * first element is taken. Example: inflows -8, 5, 3 sort to -8, 5, 3 and give 8.
     */
    private double findMaxAbsNetInflow(List<FundFlowResponse.FundFlowListBean> list) {
        double result;
        if (list == null || list.isEmpty()) {
            result = 0;
        } else {
            List<FundFlowResponse.FundFlowListBean> newList = new ArrayList<>();
            newList.addAll(list);
            Collections.sort(newList, (o1, o2) -> compareNetInflow(o1, o2));
            FundFlowResponse.FundFlowListBean bean = newList.get(0);
            result = Math.abs(bean.getAsset().getNetInflow());
        }

        return result;
    }

    private static int compareNetInflow(FundFlowResponse.FundFlowListBean o1, FundFlowResponse.FundFlowListBean o2) {
        // The arguments are compared in the order o2, o1, which gives a descending order by
        // absolute value.
        return Double.compare(Math.abs(o2.getAsset().getNetInflow()),
                Math.abs(o1.getAsset().getNetInflow()));
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
        // The spinner closes after a fixed 1500 ms, whether or not the requests have finished.
        this.refreshLayout.finishRefresh(1500);
    }


    @Override
    public void onMarketSymbolSelected(String market, String symbol) {
        this.market = market;
        this.symbol = symbol;
    }
}
