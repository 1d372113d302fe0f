/*
 * Builds a stock's analysis page out of optional sections. Each section is inflated from a
 * ViewStub only when QuoteTextHelper reports that the stock supports it: broker holdings with two
 * switchable child fragments, a short-selling chart for HK stocks or a daily-sell chart for US
 * stocks, a GGT holding chart with a change list, a chip stub, and company valuation. Every
 * section reads the StockDetailViewModel found on the nearest StockDetailFragment ancestor. The
 * chart sections fetch pages from one NewsHttpLoader and keep the last response, whose next-page
 * ref feeds the next request when the chart scrolls near its left end. Sections report their
 * visibility to updateEmptyView, which shows a placeholder once no section is visible.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.EconomicActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.GGTHoldChangeAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.module.quote.view.CompanyValuationView;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.module.quote.view.economic.adapter.SellingRatioCrossView;
import com.fentalor.stock.module.quote.view.economic.adapter.UsSellingRatioCrossView;
import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

import app.lorrerel.QuoteTextHelper;

import observer.ResponseObserver;

import chart.GgtChartController;
import chart.SellingChartController;
import chart.UsSellingChartController;

/**
 * 分析界面
 */
public class AnalyzeFragment extends BaseFragment {

    /**
     * One loader is shared by every section's requests, so each call site passes the stock's
     * market and code itself.
     */
    private final NewsHttpLoader newsHttpLoader = new NewsHttpLoader();
    /**
     * The divider drawable is set on this layout both at creation and again in onSkinChanged.
     */
    private LinearLayout contentLayout;

    //经济
    private View brokerView;
    /**
     * The checked button picks the child fragment tab and also the type passed to EconomicActivity
     * by the arrow click.
     */
    private RadioGroup economicRadioGroup;
    /**
     * Assigned only when the tab 0 fragment is created, so it stays null until then; visibility
     * and pager-state changes are forwarded to it once it exists.
     */
    private EconomicBuySellFragment buySellFragment;

    //南向资金
    private RecyclerView ggtRecyclerView;
    private GGTHoldChangeAdapter ggtHoldChangeAdapter;
    /**
     * Hidden whenever the change-list request fails or returns no rows, independently of the chart
     * above it.
     */
    private View ggtGroupList;

    //港股做空
    private EconomicView sellingChart;

    /**
     * Holds the request in flight so that each new load disposes it first and at most one page
     * request runs for this chart.
     */
    private Disposable sellingRatioDisposable;
    private StateLayout sellingStateLayout;
    private SellingChartController sellingController;
    /**
     * Last page received for the HK chart. Null means the first page is still pending, which also
     * makes the next response decide whether the section is shown. Its next-page ref and hasMore
     * flag drive paging.
     */
    private SellingRatioResponse sellingRatioData;
    private View sellingRatioView;

    //南向资金
    private EconomicView ggtChart;

    private Disposable ggtRatioDisposable;
    private StateLayout ggtStateLayout;
    private GgtChartController ggtController;
    /**
     * Last GGT ratio page, with the same null-means-first-page role as the selling data above.
     */
    private GGTHoldRatioResponse ggtRatioData;

    //美股受空
    private UsSellingEconomicView usSellingChart;

    private UsSellingChartController usSellingController;
    private Disposable usSellingDisposable;
    private StateLayout usSellingStateLayout;
    /**
     * Last US daily-sell page; null means the next response is treated as the first page.
     */
    private SellingRatioResponse usSellingRatioData;
    private View usSellingView;


    //数据筹码
    private ViewStub chipStub;
    /**
     * Assigned only from the inflate listener registered in bindChipStub.
     */
    private StockChipView chipView;

    //公司估值
    private View valuationContainer;
    private StateLayout valuationStateLayout;
    private CompanyValuationView companyValuationView;
    private TextView currencyValuationText;
    private TextView historyMeanText;
    private TextView valuationRationalText;
    private TextView updateTimeText;
    /**
     * Sent as the type argument of getValuationData and upper-cased into both labels; starts as
     * "pe" and is changed only by the valuation radio group.
     */
    private String valuationType = "pe";

    /**
     * Inflated from stub_empty the first time every section is empty; after that it is only
     * toggled between VISIBLE and GONE.
     */
    private View emptyView;

    private StockDetailViewModel stockDetailViewModel;

    /**
     * Kept as a field so onDestroyView can remove this exact instance.
     */
    private final Observer<Integer> levelObserver = this::onLevelChanged;

    /**
     * Held as a field for the same reason: removeObserver needs the instance that was added.
     */
    private final Observer<Integer> viewPagerObserver = this::onViewPagerStateChanged;

    /**
     * Lets a new valuation request, for example after a type switch, cancel the previous one so an
     * older type's result cannot overwrite the newer one.
     */
    private Disposable valuationDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_analyze;
    }

    @Override
    protected void initBaseView(View rootView) {
        // The view model must be found before any init method runs, because each of them reads
        // stockDetailViewModel.stock.
        super.initBaseView(rootView);
        Fragment parent = this;
        // Walks up the parent chain until a StockDetailFragment is found. With this fragment
        // inside a pager fragment inside StockDetailFragment, the loop stops after two steps. If
        // the top is reached, parent ends up null and the fragment falls back to its own ViewModel
        // scope, which is not shared.
        while (parent != null) {
            parent = parent.getParentFragment();
            if(parent instanceof StockDetailFragment){
                break;
            }
        }
        stockDetailViewModel = new ViewModelProvider(parent == null ? this : parent).get(StockDetailViewModel.class);
        // Both observers use the fragment, not its view, as lifecycle owner, which is why
        // onDestroyView removes them by hand.
        stockDetailViewModel.getViewPagerState().observe(this, viewPagerObserver);
        stockDetailViewModel.getLevelLiveData().observe(this, levelObserver);

        contentLayout = rootView.findViewById(R.id.content_layout);
        contentLayout.setDividerDrawable(ResUtils.getTopDrawable(R.drawable.divider_analyze));

        initEconomicBroker(rootView);

        // At most one short-selling section is set up: the HK one for HK stocks, the US one for US
        // stocks, and neither for other markets.
        if(stockDetailViewModel.stock.isHKStock()) {
            initSellingRatio(rootView);
        }else if(stockDetailViewModel.stock.isUSStock()){
            initUsSellingRatio(rootView);
        }
        // Must run before loadGgtHoldChange, which returns early unless this call has set
        // ggtChart.
        initGgtHold(rootView);

        // The chip stub is only given an inflate listener here; this fragment does not inflate it.
        bindChipStub(rootView);
        initValuation(rootView);

        // Starts both GGT requests, the ratio chart and the change list, when the GGT section
        // exists.
        loadGgtHoldChange();
    }

    @Override
    public void onDestroyView() {
        // Clearing the charts and setting the stored pages to null means a recreated view requests
        // first pages again instead of continuing from an old next-page ref.
        super.onDestroyView();
        clearGgtHold();
        clearSellingRatio();
        clearUsSellingRatio();
        // The level and pager observers use the fragment as owner, so they would outlive this
        // view. They are removed here by the same instances they were added with.
        stockDetailViewModel.getLevelLiveData().removeObserver(levelObserver);
        stockDetailViewModel.getViewPagerState().removeObserver(viewPagerObserver);
    }

    @Override
    public void onPause() {
        // Stops the view model's chip request and drops score observers tied to the view lifecycle
        // while the page is not in front.
        super.onPause();
        stockDetailViewModel.disposeChip();
        stockDetailViewModel.getScoreLiveData().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSkinChanged(boolean night) {
        // The divider is fetched again after a skin change so the layout picks up the drawable for
        // the new skin.
        contentLayout.setDividerDrawable(ResUtils.getTopDrawable(R.drawable.divider_analyze));
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // The child buy/sell fragment is hidden or shown through the child manager and does not
        // see this fragment's visibility on its own, so the change is passed down.
        super.onVisibleChange(visible);
        if(buySellFragment != null) {
            buySellFragment.onVisibleChange(visible);
        }
    }

    /**
     * A level change re-runs the broker setup, which checks support again for the current stock
     * and inflates the section only if its stub is still found in the view.
     */
    private void onLevelChanged(Integer ignored){
        initEconomicBroker(getView());
    }

    /**
     * The pager's offset is copied into the child's paused field. When the offset returns to 0 and
     * the child is visible, its views are refreshed.
     */
    private void onViewPagerStateChanged(Integer slideOffset) {
        if(buySellFragment != null){
            buySellFragment.paused = slideOffset;
        }
        if (slideOffset == 0) {
            if (buySellFragment != null && buySellFragment.isVisible()) {
                buySellFragment.updateViews();
            }
        }
    }

    /**
     * Can be called from the level observer while there is no view, hence the null container
     * check. The steps are: check support, inflate the stub, wire the tip, arrow and radio
     * listeners, show tab 0, and re-check the empty placeholder.
     */
    private void initEconomicBroker(View container) {
        if (container == null) {
            return;
        }
        Stock stock = stockDetailViewModel.stock;
        if(!QuoteTextHelper.supportsBrokerHold(stock)){
            return;
        }
        ViewStub stub = container.findViewById(R.id.stub_broker);
        if(stub == null){
            return;
        }
        brokerView = stub.inflate();
        brokerView.findViewById(R.id.economic_tv)
                .setOnClickListener(this::onEconomicTipClick);
        // The stock is captured when the listener is created, so the arrow always opens
        // EconomicActivity for the stock that was current at inflation time.
        brokerView.findViewById(R.id.arrow_economic)
                .setOnClickListener(v -> onArrowEconomicClick(stock, v));
        economicRadioGroup = brokerView.findViewById(R.id.economic_radio_group);
        economicRadioGroup.setOnCheckedChangeListener(this::onEconomicTypeChanged);
        // Shows tab 0 directly; only later checked-state changes go through the radio listener.
        switchEconomicFragment(0);
        // The broker section has just become visible, so a placeholder shown earlier gets hidden.
        updateEmptyView();
    }

    private void onEconomicTipClick(View ignored){
        showEconomicTip();
    }

    private void onArrowEconomicClick(Stock stock, View ignored){
        // Maps radio_buy_sell to type 0 and any other id to type 1. That includes -1, which
        // getCheckedRadioButtonId returns when nothing is checked.
        int rbId = economicRadioGroup.getCheckedRadioButtonId();
        int type = rbId == R.id.radio_buy_sell ? 0 : 1;
        EconomicActivity.start(mActivity, stock, type);
    }

    /**
     * Any checked id other than radio_buy_sell, including a cleared selection, selects tab 1.
     */
    private void onEconomicTypeChanged(RadioGroup ignored, int checkedId) {
        if (checkedId == R.id.radio_buy_sell) {
            switchEconomicFragment(0);
        } else {
            switchEconomicFragment(1);
        }
    }

    /**
     * Hides every fragment in the child manager, then shows the one with the tab's tag or adds a
     * new one into R.id.content. Each tab is therefore created once and reused.
     * commitNowAllowingStateLoss runs the change synchronously and does not throw if it happens
     * after state has been saved.
     */
    private void switchEconomicFragment(int tabIndex){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        String tag = getEconomicTag(tabIndex);
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            Fragment newFragment = createEconomicFragment(tabIndex);
            transaction.add(R.id.content, newFragment, tag);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Both tabs get the stock under KEY_STOCK. Tab 0 is also stored in buySellFragment so that
     * visibility and pager updates can reach it. Any index other than 0 yields the percent
     * fragment.
     */
    private Fragment createEconomicFragment(int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", stockDetailViewModel.stock);
        switch (tabIndex) {
            case 0:
                return buySellFragment = (EconomicBuySellFragment) new EconomicBuySellFragment().initialization(bundle);
            case 1:
            default:
                return new EconomicPercentFragment().initialization(bundle);
        }
    }

    /**
     * The tags must stay stable and distinct, because switchEconomicFragment finds existing tabs
     * by them; unknown indexes share the percent tag, matching createEconomicFragment.
     */
    private String getEconomicTag(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return "economic_buy_sell";
            case 1:
            default:
                return "economic_percent";
        }
    }

    /**
     * Gated by supportsSellRatio and by the stub still being present. It creates the controller
     * over the chart, sets the reload listener, configures the chart, installs the paging and
     * crosshair listener, and then requests the first page.
     */
    private void initSellingRatio(View container) {
        Stock stock = stockDetailViewModel.stock;
        if(!QuoteTextHelper.supportsSellRatio(stock)){
            return;
        }
        ViewStub stub = container.findViewById(R.id.stub_selling_ratio);
        if(stub == null){
            return;
        }
        sellingRatioView = stub.inflate();
        sellingRatioView.findViewById(R.id.selling_ratio_title)
                .setOnClickListener(this::showShortSellingTip);
        sellingChart = sellingRatioView.findViewById(R.id.selling_ratio_chart);
        sellingStateLayout = sellingRatioView.findViewById(R.id.selling_ratio_state);
        SellingRatioCrossView crossView = sellingRatioView.findViewById(R.id.selling_ratio_cross);
        sellingController = new SellingChartController(sellingChart);
        sellingStateLayout.setOnReloadListener(this::reloadSellingChart);
        sellingChart.clear();
        sellingChart.setStock(stockDetailViewModel.stock);
        sellingChart.setAutoHideCrossLine(true);
        sellingChart.setHardwareAccelerationEnabled(false);
        sellingChart.setTextHeight(ChartStyles.dip2px(20.0F));
        sellingChart.setOnKLineListener(new EconomicView.KLineListener() {
            @Override
            public void onVisibleRangeChanged(int newVisibilityStartIdx, int newVisibilityStopIdx, int newVisibilityLen, boolean isLeft) {
                // Paging starts when the visible stop index is 20 or lower and the last page says
                // more exist. For example, a stop index of 15 loads and 30 does not. Repeated
                // callbacks below 20 restart the request with the same ref, because the ref only
                // changes when a response arrives.
                if(newVisibilityStopIdx <= 20){
                    if(sellingRatioData != null && sellingRatioData.isHasMore()){
                        requestMoreSellingRatio();
                    }
                }
            }

            @Override
            public void onCrossDataChanged(int pos, EconomicHistoryItem economicHistoryItem, EconomicHistoryItem prevItem, boolean cRight) {
                // A null item means the crosshair is gone, so the floating panel is hidden.
                if(economicHistoryItem == null){
                    crossView.setVisibility(View.GONE);
                }else {
                    // With cRight, the panel is pinned to the chart's end edge, otherwise to its
                    // start edge. The opposite constraint is set to -1, ConstraintLayout's unset
                    // value, because keeping both would center the panel.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    if (cRight) {
                        lp.startToStart = -1;
                        lp.endToEnd = sellingChart.getId();
                    } else {
                        lp.endToEnd = -1;
                        lp.startToStart = sellingChart.getId();
                    }
                    crossView.setLayoutParams(lp);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(economicHistoryItem);
                }
            }
        });
        // sellingRatioData is null at this point, so this request fetches the first page and
        // decides whether the section is shown.
        loadSellingRatio();
    }

    private void reloadSellingChart(){
        // Clearing first sets the data to null, so the following load asks for the first page
        // again and re-evaluates the section's visibility.
        clearSellingRatio();
        loadSellingRatio();
    }

    private void clearSellingRatio() {
        // The chart is null when the section was never inflated, for example for a US stock, and
        // onDestroyView calls this unconditionally.
        if (sellingChart != null) {
            sellingChart.clear();
        }
        sellingRatioData = null;
    }

    /**
     * Mirrors initSellingRatio for US stocks, but is gated by supportsDailySellNum and uses the US
     * stub, chart, cross view and controller types.
     */
    private void initUsSellingRatio(View container){
        Stock stock = stockDetailViewModel.stock;
        if(!QuoteTextHelper.supportsDailySellNum(stock)){
            return;
        }
        ViewStub stub = container.findViewById(R.id.us_stub_selling_ratio);
        if(stub == null){
            return;
        }
        usSellingView = stub.inflate();
        usSellingView.findViewById(R.id.selling_ratio_title)
                .setOnClickListener(this::showDaySellingTip);
        usSellingChart = usSellingView.findViewById(R.id.selling_ratio_chart);
        usSellingStateLayout = usSellingView.findViewById(R.id.selling_ratio_state);
        UsSellingRatioCrossView crossView = usSellingView.findViewById(R.id.selling_ratio_cross);
        usSellingController = new UsSellingChartController(usSellingChart);
        usSellingStateLayout.setOnReloadListener(this::reloadUsSellingRatio);
        usSellingChart.clear();
        usSellingChart.setStock(stockDetailViewModel.stock);
        usSellingChart.setAutoHideCrossLine(true);
        usSellingChart.setHardwareAccelerationEnabled(false);
        usSellingChart.setTextHeight(ChartStyles.dip2px(20.0F));
        usSellingChart.setOnKLineListener(new UsSellingEconomicView.KLineListener() {
            @Override
            public void onVisibleRangeChanged(int newVisibilityStartIdx, int newVisibilityStopIdx, int newVisibilityLen, boolean isLeft) {
                // Same paging rule as the HK chart: a stop index at or below 20 plus hasMore on
                // the last US page loads the next page.
                if(newVisibilityStopIdx <= 20){
                    if(usSellingRatioData != null && usSellingRatioData.isHasMore()){
                        requestMoreUsSellingRatio();
                    }
                }
            }

            @Override
            public void onCrossDataChanged(int pos, EconomicHistoryItem economicHistoryItem, EconomicHistoryItem prevItem, boolean cRight) {
                if(economicHistoryItem == null){
                    crossView.setVisibility(View.GONE);
                }else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    // Pins the cross panel to the chart's end or start edge and clears the other
                    // constraint, as in the HK chart.
                    if (cRight) {
                        lp.startToStart = -1;
                        lp.endToEnd = usSellingChart.getId();
                    } else {
                        lp.endToEnd = -1;
                        lp.startToStart = usSellingChart.getId();
                    }
                    crossView.setLayoutParams(lp);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(economicHistoryItem);
                }
            }
        });
        loadUsSellingRatio();
    }

    private void reloadUsSellingRatio(){
        // Resets the stored page to null so the load restarts from the first page.
        clearUsSellingRatio();
        loadUsSellingRatio();
    }

    private void clearUsSellingRatio(){
        if(usSellingChart != null){
            usSellingChart.clear();
        }
        usSellingRatioData = null;
    }

    /**
     * An empty negative text leaves the dialog with only the positive button text from
     * R.string.i_know; the message is start-aligned.
     */
    private void showDaySellingTip(View v) {
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .setTitle(getString(R.string.day_selling_count))
                .setMessage(getString(R.string.us_short_selling_msg))
                .setPositiveButton(getText(R.string.i_know))
                .setNegativeButton("")
                .setMessageGravity(Gravity.START)
                .create();
        dialog.show();
    }

    private void loadUsSellingRatio(){
        // Returns when the US section was never inflated, so reload and paging paths cannot reach
        // an unset chart.
        if(usSellingChart == null){
            return;
        }
        if(usSellingDisposable != null && !usSellingDisposable.isDisposed()){
            usSellingDisposable.dispose();
        }
        // The first request sends a null ref. Later ones send the stored page's next-page ref,
        // turned into text by string concatenation.
        String rf = usSellingRatioData == null ? null : usSellingRatioData.getNextPageRef() + "";
        newsHttpLoader.getUsSellingRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(), rf, "0")
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>(){
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request shows the error state and also hides the whole section,
                        // then re-checks whether every section is now empty.
                        usSellingStateLayout.showErrorView();
                        usSellingView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Kept so the next load can dispose this request.
                        usSellingDisposable = disposable;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Visibility is decided only for the first page. A later empty page does
                        // not hide a section that already shows data.
                        if(usSellingRatioData == null){
                            if(response.isSuccess()
                                    && response.getData() != null
                                    && ((SellingRatioResponse) response.getData()).getList() != null
                                    && !((SellingRatioResponse)response.getData()).getList().isEmpty())
                            {
                                usSellingView.setVisibility(View.VISIBLE);
                                usSellingStateLayout.showSuccessView();
                            }else{
                                usSellingView.setVisibility(View.GONE);
                                usSellingStateLayout.showEmptyView();
                            }
                        }
                        // Only a successful response replaces the stored page. After a failure the
                        // old ref and hasMore remain, so paging retries from the same place.
                        if(response.isSuccess()){
                            usSellingRatioData = (SellingRatioResponse) response.getData();
                            usSellingController.setData(usSellingRatioData);
                        }
                        updateEmptyView();
                    }
                });
    }

    private void requestMoreUsSellingRatio(){
        loadUsSellingRatio();
    }

    /**
     * Sets up the GGT chart and change list but starts no request; loadGgtHoldChange at the end of
     * initBaseView does that.
     */
    private void initGgtHold(View container) {
        Stock stock = stockDetailViewModel.stock;
        if(!QuoteTextHelper.supportsHkGtRatio(stock)){
            return;
        }
        ViewStub stub = container.findViewById(R.id.stub_ggt);
        if(stub == null){
            return;
        }
        View ggtView = stub.inflate();

        ggtView.findViewById(R.id.ggt_hold_title)
                .setOnClickListener(this::showGgtHoldTip);
        ggtGroupList = ggtView.findViewById(R.id.ggt_group_list);
        ggtChart = ggtView.findViewById(R.id.ggt_hold_chart);
        ggtStateLayout = ggtView.findViewById(R.id.ggt_state_chart);
        ggtStateLayout.setOnReloadListener(this::reloadGgtHold);
        ggtController = new GgtChartController(ggtChart);
        EconomicCrossView crossView = ggtView.findViewById(R.id.ggt_hold_cross);
        ggtChart.clear();
        ggtChart.setStock(stockDetailViewModel.stock);
        ggtChart.setAutoHideCrossLine(true);
        ggtChart.setHardwareAccelerationEnabled(false);
        ggtChart.setTextHeight(ChartStyles.dip2px(20.0F));
        ggtChart.setOnKLineListener(new EconomicView.KLineListener() {
            @Override
            public void onVisibleRangeChanged(int newVisibilityStartIdx, int newVisibilityStopIdx, int newVisibilityLen, boolean isLeft) {
                // Paging for the GGT chart follows the same threshold of 20 and the hasMore flag
                // of the last GGT page.
                if(newVisibilityStopIdx <= 20){
                    if(ggtRatioData != null && ggtRatioData.isHasMore()){
                        requestMoreGgtRatio();
                    }
                }
            }

            @Override
            public void onCrossDataChanged(int pos, EconomicHistoryItem economicHistoryItem, EconomicHistoryItem prevItem, boolean cRight) {
                if(economicHistoryItem == null){
                    crossView.setVisibility(View.GONE);
                }else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    if (cRight) {
                        lp.startToStart = -1;
                        lp.endToEnd = ggtChart.getId();
                    } else {
                        lp.endToEnd = -1;
                        lp.startToStart = ggtChart.getId();
                    }
                    crossView.setLayoutParams(lp);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(economicHistoryItem);
                }
            }
        });

        // The list gets a fixed height per row in the change-list response, so it does not scroll
        // on its own.
        ggtRecyclerView = ggtView.findViewById(R.id.ggt_recycler_view);
        ggtRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ggtHoldChangeAdapter = new GGTHoldChangeAdapter(mActivity);
        ggtRecyclerView.setAdapter(ggtHoldChangeAdapter);
    }

    private void reloadGgtHold(){
        // Setting the data to null makes the reload request the first GGT page.
        clearGgtHold();
        loadGgtHoldRatio();
    }

    private void clearGgtHold() {
        if (ggtChart != null) {
            ggtChart.clear();
        }
        ggtRatioData = null;
    }

    /**
     * An empty title and an empty negative text leave only the message and the acknowledge button.
     */
    private void showGgtHoldTip(View v){
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .setTitle("")
                .setMessage(getString(R.string.ggt_hold_msg))
                .setPositiveButton(getText(R.string.i_know))
                .setNegativeButton("")
                .setMessageGravity(Gravity.START)
                .create();
        dialog.show();
    }

    private void showShortSellingTip(View v) {
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .setTitle("")
                .setMessage(getString(R.string.short_selling_msg))
                .setPositiveButton(getText(R.string.i_know))
                .setNegativeButton("")
                .setMessageGravity(Gravity.START)
                .create();
        dialog.show();
    }

    private void bindChipStub(View container) {
        // The stub is stored even when it is null; the early return then just skips registering
        // the listener.
        ViewStub stubChip = container.findViewById(R.id.stub_chip);
        this.chipStub = stubChip;
        if (chipStub == null) {
            return;
        }
        chipStub.setOnInflateListener(this::onChipInflated);
    }


    /**
     * Gated by isHkOrUsStandard and by the stub. It sets both labels from the current
     * valuationType, wires the type radio group, looks up the value views, and loads last. That
     * order is needed because the response handler writes into those views.
     */
    private void initValuation(View container) {
        if (container == null) {
            return;
        }
        Stock stock = stockDetailViewModel.stock;
        if(!QuoteTextHelper.isHkOrUsStandard(stock)){
            return;
        }
        ViewStub stub = container.findViewById(R.id.stub_valuation);
        if(stub == null){
            return;
        }
        valuationContainer = stub.inflate();
        valuationContainer.findViewById(R.id.company_valuation_tv)
                .setOnClickListener(this::showValuationDialog);
        valuationStateLayout = valuationContainer.findViewById(R.id.valuation_state_layout);
        valuationStateLayout.setOnReloadListener(this::reloadValuation);
        companyValuationView = valuationContainer.findViewById(R.id.valuation_view);
        final TextView currencyValuationLabel = valuationContainer.findViewById(R.id.tv_currency_valuation_label);
        // For the initial "pe" type, "PE" is formatted into both the current-valuation label and
        // the history-mean tip.
        currencyValuationLabel.setText(ResUtils.formatStringFromTop(R.string.current_valuation, valuationType.toUpperCase()));
        final TextView historyMeanLabel = valuationContainer.findViewById(R.id.tv_history_mean_tips);
        historyMeanLabel.setText(ResUtils.formatStringFromTop(R.string.history_mean_tips, valuationType.toUpperCase(), valuationType.toUpperCase()));
        RadioGroup radioGroup = valuationContainer.findViewById(R.id.valuation_radio_group);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onValuationTypeChanged(currencyValuationLabel, historyMeanLabel, group, checkedId);
        });
        currencyValuationText = valuationContainer.findViewById(R.id.tv_currency_valuation);
        historyMeanText = valuationContainer.findViewById(R.id.tv_history_mean);
        updateTimeText = valuationContainer.findViewById(R.id.tv_update_time);
        valuationRationalText = valuationContainer.findViewById(R.id.tv_valuation_rational_value);
        loadValuation();
    }


    private void onChipInflated(ViewStub stub, View inflated) {
        // Inflating the chip stub hands over a StockChipView, which is kept for later use.
        chipView = (StockChipView) inflated;
    }


    //-----------get data------------------

    private void loadGgtHoldChange() {
        // A null chart means the GGT section was never inflated, and then neither request is made.
        // Otherwise the ratio chart and the change list load in parallel.
        if (ggtChart == null) {
            return;
        }
        loadGgtHoldRatio();

        newsHttpLoader.getGGTRatioChange(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>(){
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed change-list request hides only the list group; the chart part
                        // is handled by its own request.
                        ggtGroupList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if(response.isSuccess()
                                && response.getData() != null
                                && ((GGTHoldChangeResponse) response.getData()).getList() != null
                                && !((GGTHoldChangeResponse)response.getData()).getList().isEmpty())
                        {
                            ggtGroupList.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lp = ggtRecyclerView.getLayoutParams();
                            // Each row gets 35dp. For example, four rows at a density of 2 give 70
                            // px per row and a list height of 280 px.
                            lp.height = UIUtil.dip2px(35.0F) * ((GGTHoldChangeResponse)response.getData()).getList().size();
                            ggtRecyclerView.setLayoutParams(lp);
                            ggtHoldChangeAdapter.setData((GGTHoldChangeResponse) response.getData());
                        }else{
                            ggtGroupList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadValuation(){
        Stock stock = stockDetailViewModel.stock;
        // Support is checked again here because the reload listener and type switches call this
        // directly.
        if(!QuoteTextHelper.isHkOrUsStandard(stock)){
            return;
        }
        if(valuationDisposable != null && !valuationDisposable.isDisposed()){
            valuationDisposable.dispose();
        }
        newsHttpLoader.getValuationData(stock.getMarket(), stock.getCode(), valuationType)
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse>(){
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        valuationDisposable = disposable;
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A transport error shows the empty view, while an unsuccessful response
                        // below shows the error view.
                        valuationStateLayout.showEmptyView();
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if(response.isSuccess()){
                            if(response.getData() != null
                                    && ((ValuationResponse) response.getData()).getBeanList() != null
                                    && !((ValuationResponse)response.getData()).getBeanList().isEmpty())
                            {
                                valuationStateLayout.showSuccessView();
                                // The first entry supplies the current value and the mean. The
                                // last entry supplies the range, shown as stdDown~stdUp. With
                                // three entries these are indexes 0 and 2; with one entry both are
                                // the same item.
                                ValuationResponse.ListBean index0 = ((ValuationResponse) response.getData()).getBeanList().get(0);
                                currencyValuationText.setText(Utils.reBuildNum(2, index0.getValue()));
                                historyMeanText.setText(Utils.reBuildNum(2, index0.getMean()));
                                ValuationResponse.ListBean indexLast = ((ValuationResponse) response.getData()).getBeanList().get(((ValuationResponse)response.getData()).getBeanList().size() - 1);
                                valuationRationalText.setText(Utils.reBuildNum(2, indexLast.getStdDown()) + "~" + Utils.reBuildNum(2, indexLast.getStdUp()));
                                // updateTime is turned into text and parsed with the
                                // yyyyMMddHHmmssSSS pattern, then reformatted as yyyy/MM/dd HH:mm
                                // for the update label.
                                updateTimeText.setText(ResUtils.formatStringFromTop(R.string.update_date, DateUtil.changeDateFormat(((ValuationResponse) response.getData()).getUpdateTime() + "", "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm")));

                            }else{
                                valuationStateLayout.showEmptyView();
                            }
                            // The chart view receives every successful response, including one
                            // with an empty or null list.
                            companyValuationView.setValuationData((ValuationResponse) response.getData());
                        }else{
                            valuationStateLayout.showErrorView();
                        }
                        // Runs on every response so that the placeholder reflects the valuation
                        // section's current state.
                        updateEmptyView();
                    }
                });
    }

    private void reloadValuation(){
        loadValuation();
    }

    private void showValuationDialog(View v){
        // The dialog is built from dialog_company_valuation; only its confirm view is wired, and
        // it closes the dialog.
        final YXDialog dialog = Tip.createYXDialog(mActivity, R.layout.dialog_company_valuation, false);
        dialog.getView(R.id.tv_confirm).setOnClickListener(confirmView -> dismissValuationDialog(dialog, confirmView));
        dialog.show();
    }

    private static void dismissValuationDialog(YXDialog dialog, View confirmView){
        dialog.dismiss();
    }

    private void onValuationTypeChanged(TextView currencyValuationLabel, TextView historyMeanLabel, RadioGroup radioGroup, int checkedId) {
        // An unknown id leaves valuationType unchanged but still refreshes both labels and
        // reloads.
        if (checkedId == R.id.valuation_radio_pe) {
            valuationType = "pe";
        } else if (checkedId == R.id.valuation_radio_pb) {
            valuationType = "pb";
        } else if (checkedId == R.id.valuation_radio_ps) {
            valuationType = "ps";
        }
        currencyValuationLabel.setText(ResUtils.formatStringFromTop(R.string.current_valuation, valuationType.toUpperCase()));
        historyMeanLabel.setText(ResUtils.formatStringFromTop(R.string.history_mean_tips, valuationType.toUpperCase(), valuationType.toUpperCase()));
        // Reloading disposes any valuation request still running for the previous type.
        loadValuation();
    }

    private void loadSellingRatio(){
        // Returns when the HK section was never inflated, for example for a US stock.
        if(sellingChart == null){
            return;
        }
        if(sellingRatioDisposable != null && !sellingRatioDisposable.isDisposed()){
            sellingRatioDisposable.dispose();
        }
        // Null ref for the first page, otherwise the stored page's next-page ref as text, as in
        // the US loader.
        String rf = sellingRatioData == null ? null : sellingRatioData.getNextPageRef() + "";
        newsHttpLoader.getSellingRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(), rf, "0")
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>(){
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sellingStateLayout.showErrorView();
                        // Failure shows the error state and hides the HK section, then re-checks
                        // the overall empty state.
                        sellingRatioView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        sellingRatioDisposable = disposable;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Only the first page decides whether the section is visible and which
                        // state is shown.
                        if(sellingRatioData == null){
                            if(response.isSuccess()
                                    && response.getData() != null
                                    && ((SellingRatioResponse) response.getData()).getList() != null
                                    && !((SellingRatioResponse)response.getData()).getList().isEmpty())
                            {
                                sellingRatioView.setVisibility(View.VISIBLE);
                                sellingStateLayout.showSuccessView();
                            }else{
                                sellingRatioView.setVisibility(View.GONE);
                                sellingStateLayout.showEmptyView();
                            }
                        }
                        // A successful page becomes the source of the next ref and hasMore;
                        // failures keep the previous page.
                        if(response.isSuccess()){
                            sellingRatioData = (SellingRatioResponse) response.getData();
                            sellingController.setData(sellingRatioData);
                        }
                        updateEmptyView();
                    }
                });
    }

    private void loadGgtHoldRatio(){
        // No chart check here: its callers are loadGgtHoldChange after its own check, plus the
        // reload and paging listeners that initGgtHold installs.
        if(ggtRatioDisposable != null && !ggtRatioDisposable.isDisposed()){
            ggtRatioDisposable.dispose();
        }
        String rf = ggtRatioData == null ? null : ggtRatioData.getNextPageRef() + "";
        newsHttpLoader.getGGTHoldRatio(stockDetailViewModel.stock.getMarket(), stockDetailViewModel.stock.getCode(), rf, "0")
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>(){
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Unlike the selling sections, a failure only switches the state layout;
                        // the GGT section stays visible and the empty check is not re-run.
                        ggtStateLayout.showErrorView();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        ggtRatioDisposable = disposable;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // The first GGT page chooses between the success and empty states; later
                        // pages leave the state unchanged.
                        if(ggtRatioData == null){
                            if(response.isSuccess()
                                    && response.getData() != null
                                    && ((GGTHoldRatioResponse) response.getData()).getList() != null
                                    && !((GGTHoldRatioResponse)response.getData()).getList().isEmpty())
                            {
                                ggtStateLayout.showSuccessView();
                            }else{
                                ggtStateLayout.showEmptyView();
                            }
                        }
                        if(response.isSuccess()){
                            ggtRatioData = (GGTHoldRatioResponse) response.getData();
                            ggtController.setData(ggtRatioData);
                        }
                    }
                });
    }

    private void requestMoreSellingRatio(){
        // Loads the next page, because sellingRatioData already holds the ref from the previous
        // response.
        loadSellingRatio();
    }

    private void requestMoreGgtRatio(){
        // Continues GGT paging from the stored page's next-page ref.
        loadGgtHoldRatio();
    }

    private void updateEmptyView(){
        // Responses can arrive after the view is gone, and the stub lookup below needs a live
        // view.
        if(getView() == null){
            return;
        }
        // A section counts as empty if it was never inflated or is not VISIBLE; the GGT section is
        // judged by its chart view. Example: an HK stock without broker support whose first
        // selling page was empty, with the GGT and valuation sections not inflated, gives all five
        // flags true and shows the placeholder.
        boolean isEmptyBroker = brokerView == null || brokerView.getVisibility() != View.VISIBLE;
        boolean isEmptyGtHold = ggtChart == null || ggtChart.getVisibility() != View.VISIBLE;
        boolean isEmptySellingRatio = sellingRatioView == null || sellingRatioView.getVisibility() != View.VISIBLE;
        boolean isEmptyUsRatio = usSellingView == null || usSellingView.getVisibility() != View.VISIBLE;
        boolean isEmptyValuation = valuationContainer == null || valuationContainer.getVisibility() != View.VISIBLE;
        boolean isAllEmpty = isEmptyBroker && isEmptyGtHold && isEmptySellingRatio && isEmptyUsRatio && isEmptyValuation;
        if(isAllEmpty){
            ViewStub stub = getView().findViewById(R.id.stub_empty);
            // After the first inflate the stub is no longer found, so later all-empty results only
            // show the existing placeholder again.
            if(stub == null){
                if(emptyView != null){
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }
            emptyView = stub.inflate();
        }else{
            // Any visible section hides the placeholder if it has been created.
            if(emptyView != null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void showEconomicTip(){
        // Returns quietly if the dialog or its window cannot be obtained.
        YXDialog dialog = Tip.createYXDialog(mActivity, R.layout.economic_tip_dialog, true);
        if(dialog == null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is the screen width minus 32dp on each side. For example, a 1080 px
        // screen at a density of 3 gives 1080 − 96 × 2 = 888 px.
        lp.width = UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(32.0F) * 2;
        window.setAttributes(lp);
        // The acknowledge view is wired to close the dialog.
        dialog.getView(R.id.i_know_tv).setOnClickListener(v -> dismissEconomicTip(dialog, v));
    }

    private static void dismissEconomicTip(YXDialog dialog, View v){
        dialog.dismiss();
    }

}
