/*
 * Shows a stock's financial data tab, made of three parts: a chart/list pair of child fragments
 * switched by a radio group, a chart of one of eight yearly indicators for a chosen fiscal
 * quarter, and a main-business breakdown shown as a pie chart and a list. initBaseView takes the
 * stock from the nearest StockDetailFragment ancestor's view model and shares it with a
 * fragment-scoped model and an activity-scoped model. The indicator grid asks for the latest
 * quarter, and only that quarter's result starts the first indicator request. The indicator
 * response is cached in indicatorBeans and redrawn whenever the grid selection changes.
 * Main-business data is collected into businessList by doOnNext before MainbusinessObserver picks
 * the entry that matches the checked category button.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.BaseProfileAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.MajorBusinessAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType2;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.fentalor.stock.module.quote.stockquote.finance.AshareFinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceSubViewModel;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.stockquote.views.QuarterPopup;
import com.fentalor.stock.module.quote.view.WheelSelectDialog;
import com.fentalor.stock.module.quote.view.finance.ChartSeriesSummary;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.quote.view.finance.IndicatorSeries;
import com.fentalor.stock.module.quote.view.finance.LabeledValue;
import com.fentalor.stock.module.quote.view.finance.PriceGroup;
import com.fentalor.stock.utils.CollectionUtil;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import format.NumberValidator;

import io.reactivex.rxjava3.disposables.Disposable;

import com.github.mikephil.charting.components.Legend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import observer.ResponseObserver;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import quote.actions.StockPageModel;

/**
 * 财务数据fragment
 */
public class FinanceFragment extends BaseStockTabFragment
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * Scoped to the nearest StockDetailFragment ancestor, or to this fragment when there is none;
     * its stock drives the main-business request and the category buttons.
     */
    private StockDetailViewModel stockDetailViewModel;
    /**
     * Fragment-scoped; its stock field is copied from stockDetailViewModel and read by the
     * indicator request, the tab factory and the OCFPS/CFPS label choice.
     */
    private StockFinanceViewModel financeViewModel;
    public RadioGroup financeRadioGroup;
    public StateLayout indicatorStateLayout;
    public GridLayout indicatorGrid;
    public TextView priceUnitView;
    /**
     * Receives the ChartSeriesSummary built by refreshIndicatorChart, and the quarter name chosen
     * in the popup.
     */
    public FinanceChartView financeChartView;
    public TextView indicator1View;
    public TextView indicator2View;
    /**
     * Each item carries a code, stored into fiscalQuarter and sent with the indicator request, and
     * a name, shown in reportDateView and on the chart.
     */
    private QuarterPopup quarterPopup;
    private TextView reportDateView;
    /**
     * Position of the selected child in indicatorGrid; values 0 to 7 each pick one branch in
     * refreshIndicatorChart. It starts at 0, so the first grid child is selected initially.
     */
    private int indicatorIndex;
    /**
     * Holds at most five IndicatorBean entries, in the reverse of the response order, so that
     * switching the indicator redraws without a new request.
     */
    private List indicatorBeans;
    private FragmentManager fragmentManager;
    /**
     * Activity-scoped, so other fragments in the same activity see the same stock and
     * latest-quarter data.
     */
    private StockFinanceSubViewModel financeSubViewModel;
    /**
     * Becomes true only after the first successful main-business response with data; until then
     * the category listener ignores button changes.
     */
    private boolean dataLoaded = false;
    /**
     * Quarter code sent with the indicator request; "4" is used until the latest-quarter response
     * or a popup choice replaces it.
     */
    private String fiscalQuarter = "4";

    /**
     * The order matters: the stock is copied into both view models before switchTab,
     * setupIndicatorGrid and initViews read it. setupIndicatorGrid starts the latest-quarter load
     * that leads to the first indicator load, and initViews starts the main-business load.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // 只是用来获取stock
        Fragment parentFragment = this;
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        stockDetailViewModel = new ViewModelProvider(parentFragment == null ? this : parentFragment).get(StockDetailViewModel.class);
        financeViewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
        financeViewModel.stock = stockDetailViewModel.stock;

        financeSubViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);
        financeSubViewModel.setStock(stockDetailViewModel.stock);

        financeRadioGroup = view.findViewById(R.id.finance_radio_group);
        indicatorStateLayout = view.findViewById(R.id.state_indicator_layout);
        indicatorGrid = view.findViewById(R.id.grid_indicator);
        priceUnitView = view.findViewById(R.id.tv_price_unit);
        financeChartView = view.findViewById(R.id.indicator_chart);
        indicator1View = view.findViewById(R.id.tv_indicator_1);
        indicator2View = view.findViewById(R.id.tv_indicator_2);
        reportDateView = view.findViewById(R.id.tv_report_date);
        // The popup callback passes the chosen item, which is cast to QuarterItem; the position is
        // passed on but not used by onQuarterSelected.
        quarterPopup = new QuarterPopup(mActivity, 0,
                (position, item) -> onQuarterSelected(position, (QuarterPopup.QuarterItem) item));
        quarterPopup.setAlphaBack(true);
        reportDateView.setOnClickListener(this::showQuarterPopup);
        financeRadioGroup.setOnCheckedChangeListener(this);

        //财务数据的subfragment
        fragmentManager = getChildFragmentManager();
        // Shows the chart child first; registering the radio listener above does not fire it, so
        // this call is needed for the initial content.
        switchTab("CHART");

        setupIndicatorGrid(view);

        initViews(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_finance;
    }

    @Override
    public int getPageType() {
        return StockPageModel.TAB_FINANCE;
    }

    /**
     * Maps the two radio ids to child tags; any other id leaves the children unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_charts) {
            switchTab("CHART");
        } else if (checkedId == R.id.radio_list) {
            switchTab("TEXT");
        }
    }

    //财务数据的函数
    private void switchTab(String tag) {
        // Reuses a child found by tag or creates it and adds it to R.id.framelayout, then shows
        // the child whose tag matches and hides every other child. A child added in this
        // transaction is not yet in getFragments(), because the transaction has not run, so it
        // stays visible by default while the existing children are hidden.
        FragmentManager manager = fragmentManager;
        Fragment toFragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();

        if (toFragment == null) {
            toFragment = this.createTabFragment(tag);
            transaction.add(R.id.framelayout, toFragment, tag);
        }

        List<Fragment> fragments = manager.getFragments();
        for (Fragment frag : fragments) {
            // Children without a tag are always hidden.
            if (frag.getTag() != null && tag.equals(frag.getTag())) {
                transaction.show(frag);
            } else {
                transaction.hide(frag);
            }
        }

        transaction.commit();
    }

    /**
     * The chart child is created without arguments. "TEXT", like any unknown tag, builds a list
     * child that gets the stock under "KEY_STOCK": the A-share list when isHSStock() is true,
     * otherwise the general list.
     */
    private Fragment createTabFragment(String tag) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_STOCK", financeViewModel.stock);

        switch (tag) {
            case "CHART":
                return new FinanceChartFragment();
            case "TEXT":
            default:
                if (financeViewModel.stock.isHSStock()) {
                    return new AshareFinanceListFragment().initialization(args);
                }
                return new FinanceListFragment().initialization(args);
        }
    }

    /**
     * Cancels the main-business subscription captured by MainbusinessObserver.onSubscribe; the
     * indicator request is tied to the lifecycle through bindToLifecycle instead.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Returns early without a stock id, leaving the indicator state view as it is. Otherwise it
     * requests indicators for the current fiscalQuarter; retry(3) resubscribes up to three more
     * times before onError shows the error view (network connected) or the timeout view (no
     * network).
     */
    protected void loadFinanceIndicators() {
        if (financeViewModel.stock == null || TextUtils.isEmpty(financeViewModel.stock.getId())) {
            return;
        }
        httpLoader.getFinanceIndicator(financeViewModel.stock.getId(), fiscalQuarter)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            indicatorStateLayout.showErrorView();
                        } else {
                            indicatorStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        applyIndicatorResponse(response);
                    }
                });

    }

    /**
     * A failed response, or one with no beans, shows the empty view. Otherwise the first five
     * beans are kept and their order is reversed before drawing. For example, beans A to G become
     * A to E and are then drawn as E, D, C, B, A. Because subList is a view, reversing it also
     * reorders those entries in the response's own list.
     */
    private void applyIndicatorResponse(BaseResponse response) {
        if (!response.isSuccess()) {
            indicatorStateLayout.showEmptyView();
            return;
        }
        FinanceIndicatorChartResponse data = (FinanceIndicatorChartResponse) response.getData();
        indicatorBeans = data.getIndicatorBeans();
        if (indicatorBeans == null || indicatorBeans.isEmpty()) {
            indicatorStateLayout.showEmptyView();
            return;
        }
        if (indicatorBeans.size() > 5) {
            indicatorBeans = indicatorBeans.subList(0, 5);
        }
        indicatorStateLayout.showSuccessView();
        Collections.reverse(indicatorBeans);
        refreshIndicatorChart();
    }

    /**
     * Builds two series, each with one value and one text tag per bean. The primary series at
     * position 0 holds the indicator and the second series at position 1 holds its year-on-year
     * rate. It also builds three label groups: years, value-axis ticks and rate-axis ticks. An
     * empty or missing cache shows the empty view instead.
     */
    private void refreshIndicatorChart() {
        if (indicatorBeans == null || indicatorBeans.isEmpty()) {
            indicatorStateLayout.showEmptyView();
            return;
        }
        ChartSeriesSummary series = new ChartSeriesSummary();
        IndicatorSeries pointsPrimary = new IndicatorSeries();
        pointsPrimary.setPosition(0);
        pointsPrimary.setIndex(ResourceUtil.getColor(mActivity, R.color.finance_indicator_1));
        IndicatorSeries pointsSecond = new IndicatorSeries();
        pointsSecond.setPosition(1);
        pointsSecond.setIndex(ResourceUtil.getColor(mActivity, R.color.finance_indicator_2));

        PriceGroup timeGroup = new PriceGroup();
        timeGroup.setMode(300);

        PriceGroup valueGroup = new PriceGroup();
        valueGroup.setMode(400);

        PriceGroup rateGroup = new PriceGroup();
        rateGroup.setMode(200);

        // Branches 0 to 3 (ROE, ROA, PE, PB) plot the raw values and hide the unit label.
        if (indicatorIndex == 0) {
            pointsPrimary.setLabel("ROE(%)");
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText("ROE(%)");
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                pointsPrimary.addValue(item.getRoeAnnual());
                pointsPrimary.addTag(NumberValidator.format(item.getRoeAnnual(), "0"));
                // 转换成百分比
                double roeYoy = item.getRoeAnnualYoy() * 100.0;
                pointsSecond.addValue(roeYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, roeYoy)));
            }

            priceUnitView.setVisibility(View.GONE);

        } else if (indicatorIndex == 1) {
            pointsPrimary.setLabel("ROA(%)");
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText("ROA(%)");
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                pointsPrimary.addValue(item.getRoaAnnual());
                pointsPrimary.addTag(NumberValidator.format(item.getRoaAnnual(), "0"));

                // 转换成百分比
                double roaYoy = item.getRoaAnnualYoy() * 100.0;
                pointsSecond.addValue(roaYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, roaYoy)));
            }

            priceUnitView.setVisibility(View.GONE);

        } else if (indicatorIndex == 2) {
            pointsPrimary.setLabel("PE");
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText("PE");
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                pointsPrimary.addValue(item.getPeAnnual());
                pointsPrimary.addTag(NumberValidator.format(item.getPeAnnual(), "0"));

                double peYoy = item.getPeAnnualYoy() * 100.0;
                pointsSecond.addValue(peYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, peYoy)));
            }

            priceUnitView.setVisibility(View.GONE);

        } else if (indicatorIndex == 3) {
            pointsPrimary.setLabel("PB");
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText("PB");
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                pointsPrimary.addValue(item.getPbAnnual());
                pointsPrimary.addTag(NumberValidator.format(item.getPbAnnual(), "0"));
                double pbYoy = item.getPbAnnualYoy() * 100.0;
                pointsSecond.addValue(pbYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, pbYoy)));
            }

            priceUnitView.setVisibility(View.GONE);

        } else if (indicatorIndex == 4) {
            pointsPrimary.setLabel("EPS");
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText("EPS");
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            FinanceValue maxFinanceValue = null;
            for (Object listItem : indicatorBeans) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) listItem;
                FinanceValue value = NumberValidator.toFinanceValue("0", item.getEpsAnnual());
                if (maxFinanceValue == null || value.getValue() > maxFinanceValue.getValue()) {
                    maxFinanceValue = value;
                }

                // Unknown currency types fall back to CNY. The currency is written onto the
                // current maximum on every pass, so the label ends up with the currency of the
                // last bean processed.
                String currencyCode = CurrencyType2.toCode(item.getCurrType());
                if (TextUtils.isEmpty(currencyCode)) {
                    currencyCode = CurrencyType2.CNY.name();
                }
                maxFinanceValue.setCurrency(currencyCode);
            }

            priceUnitView.setText(maxFinanceValue != null ? maxFinanceValue.getText() : "--");

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                if (maxFinanceValue != null) {
                    double finValue = NumberValidator.toDouble(item.getEpsAnnual(), "0");
                    // If maxFinanceValue.getValue() is 5, an EPS of 2.5 is plotted as 0.5 and 5 is
                    // plotted as 1.0; a maximum of 0 leaves the values unscaled.
                    pointsPrimary.addValue(scaleByMax(finValue, maxFinanceValue));
                }
                pointsPrimary.addTag(NumberValidator.format(item.getEpsAnnual(), "0"));

                double epsYoy = item.getEpsAnnualYoy() * 100.0;
                pointsSecond.addValue(epsYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, epsYoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);

        } else if (indicatorIndex == 5) {
            pointsPrimary.setLabel(ResourceUtil.getStringFromTop(R.string.finance_bps));
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText(ResourceUtil.getStringFromTop(R.string.finance_bps));
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            FinanceValue maxFinanceValue = null;
            for (Object listItem : indicatorBeans) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) listItem;
                FinanceValue value = NumberValidator.toFinanceValue("0", item.getBpsAnnual());
                if (maxFinanceValue == null || value.getValue() > maxFinanceValue.getValue()) {
                    maxFinanceValue = value;
                }
                String currencyCode = CurrencyType2.toCode(item.getCurrType());
                if (TextUtils.isEmpty(currencyCode)) {
                    currencyCode = CurrencyType2.CNY.name();
                }
                maxFinanceValue.setCurrency(currencyCode);
            }

            priceUnitView.setText(maxFinanceValue != null ? maxFinanceValue.getText() : "--");

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                if (maxFinanceValue != null) {
                    double finValue = NumberValidator.toDouble(item.getBpsAnnual(), "0");
                    pointsPrimary.addValue(scaleByMax(finValue, maxFinanceValue));
                }
                pointsPrimary.addTag(NumberValidator.format(item.getBpsAnnual(), "0"));

                double bpsYoy = item.getBpsAnnualYoy() * 100.0;
                pointsSecond.addValue(bpsYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, bpsYoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);

        } else if (indicatorIndex == 6) {
            // The label reads OCFPS for isHSStock() stocks and CFPS otherwise; the data comes from
            // the ocfps fields in both cases.
            pointsPrimary.setLabel(ResourceUtil.getStringFromTop(financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText(ResourceUtil.getStringFromTop(financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            FinanceValue maxFinanceValue = null;
            for (Object listItem : indicatorBeans) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) listItem;
                FinanceValue value = NumberValidator.toFinanceValue("0", item.getOcfpsAnnual());
                if (maxFinanceValue == null || value.getValue() > maxFinanceValue.getValue()) {
                    maxFinanceValue = value;
                }
                String currencyCode = CurrencyType2.toCode(item.getCurrType());
                if (TextUtils.isEmpty(currencyCode)) {
                    currencyCode = CurrencyType2.CNY.name();
                }
                maxFinanceValue.setCurrency(currencyCode);
            }

            priceUnitView.setText(maxFinanceValue != null ? maxFinanceValue.getText() : "--");

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                if (maxFinanceValue != null) {
                    double finValue = NumberValidator.toDouble(item.getOcfpsAnnual(), "0");
                    pointsPrimary.addValue(scaleByMax(finValue, maxFinanceValue));
                }
                pointsPrimary.addTag(NumberValidator.format(item.getOcfpsAnnual(), "0"));

                double cfpsYoy = item.getOcfpsAnnualYoy() * 100.0;
                pointsSecond.addValue(cfpsYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, cfpsYoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        } else if (indicatorIndex == 7) {
            pointsPrimary.setLabel(ResourceUtil.getStringFromTop(R.string.finance_grps));
            pointsSecond.setLabel(ResourceUtil.getStringFromTop(R.string.yoy_rate));
            indicator1View.setText(ResourceUtil.getStringFromTop(R.string.finance_grps));
            indicator2View.setText(ResourceUtil.getStringFromTop(R.string.yoy_rate));

            FinanceValue maxFinanceValue = null;
            for (Object listItem : indicatorBeans) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) listItem;
                FinanceValue value = NumberValidator.toFinanceValue("0", item.getGrpsAnnual());
                if (maxFinanceValue == null || value.getValue() > maxFinanceValue.getValue()) {
                    maxFinanceValue = value;
                }
                String currencyCode = CurrencyType2.toCode(item.getCurrType());
                if (TextUtils.isEmpty(currencyCode)) {
                    currencyCode = CurrencyType2.CNY.name();
                }
                maxFinanceValue.setCurrency(currencyCode);
            }

            priceUnitView.setText(maxFinanceValue != null ? maxFinanceValue.getText() : "--");

            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean item
                        = (FinanceIndicatorChartResponse.IndicatorBean) indicatorBeans.get(i);
                String timeLabel = item.getYear() + "";
                timeGroup.addPoint(new LabeledValue(0, timeLabel));
                if (maxFinanceValue != null) {
                    double finValue = NumberValidator.toDouble(item.getGrpsAnnual(), "0");
                    pointsPrimary.addValue(scaleByMax(finValue, maxFinanceValue));
                }
                pointsPrimary.addTag(NumberValidator.format(item.getGrpsAnnual(), "0"));

                double cfpsYoy = item.getGrpsAnnualYoy() * 100.0;
                pointsSecond.addValue(cfpsYoy);
                pointsSecond.addTag(String.format("%s%%", Utils.reBuildNum(2, cfpsYoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        }

        pointsPrimary.clamp(false);
        series.addToSeriesA(pointsPrimary);
        series.addToSeriesB(pointsSecond);

        // The value axis gets three ticks at the minimum, midpoint and maximum of the primary
        // series; a minimum of 4 and a maximum of 10 give ticks at 4, 7 and 10. The rate axis
        // below does the same with a "%" suffix.
        double minRypd = series.getFirstMin();
        double maxRypd = series.getFirstMax();
        double avgRypd = (minRypd + maxRypd) / 2;
        valueGroup.addPoint(new LabeledValue(minRypd, Utils.reBuildNum(2, minRypd)));
        valueGroup.addPoint(new LabeledValue(avgRypd, Utils.reBuildNum(2, avgRypd)));
        valueGroup.addPoint(new LabeledValue(maxRypd, Utils.reBuildNum(2, maxRypd)));

        double minRate = series.getSecondMin();
        double maxRate = series.getSecondMax();
        double avgRate = (minRate + maxRate) / 2;
        rateGroup.setMode(200);
        rateGroup.addPoint(new LabeledValue(minRate, Utils.reBuildNum(2, minRate) + "%"));
        rateGroup.addPoint(new LabeledValue(avgRate, Utils.reBuildNum(2, avgRate) + "%"));
        rateGroup.addPoint(new LabeledValue(maxRate, Utils.reBuildNum(2, maxRate) + "%"));

        series.addGroup(timeGroup);
        series.addGroup(valueGroup);
        series.addGroup(rateGroup);

        financeChartView.setData(series);
    }

    //设置关键值Grid
    private void setupIndicatorGrid(View view) {
        // When Global.getAppLangType() returns 3, the grid is switched to three columns and three
        // rows.
        if (Global.getAppLangType() == 3) {
            indicatorGrid.setColumnCount(3);
            indicatorGrid.setRowCount(3);
        }
        // Marks the child at the starting indicatorIndex (0) as selected so that it matches the
        // first chart drawn.
        indicatorGrid.getChildAt(indicatorIndex).setSelected(true);

        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            // Child 6 is relabelled to match the OCFPS/CFPS label chosen in branch 6 of
            // refreshIndicatorChart.
            if (i == 6) {
                ((TextView) indicatorGrid.getChildAt(i)).setText(
                        financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps
                );
            }
            indicatorGrid.getChildAt(i).setOnClickListener(this::onIndicatorTabClick);
        }

        // 点击失败的界面，进行重新加载
        indicatorStateLayout.setOnReloadListener(this::reloadIndicators);

        // The observer is registered before loadLatestQuarter so the result reaches
        // handleLatestQuarter. That handler starts the first indicator load; nothing else in
        // initBaseView calls loadFinanceIndicators.
        financeSubViewModel.getQuarterData().observe(getViewLifecycleOwner(), this::handleLatestQuarter);
        // 加载最新一期的数据
        financeSubViewModel.loadLatestQuarter();
    }

    /**
     * Used by the error view's reload action: shows the loading state and then repeats the request
     * with the current fiscalQuarter.
     */
    private void reloadIndicators() {
        indicatorStateLayout.showLoadingView();
        loadFinanceIndicators();
    }

    /**
     * 切换到指定的季度
     */
    private void onQuarterSelected(int position, QuarterPopup.QuarterItem object) {
        // Stores the chosen quarter code, updates the date label and the chart's quarter name, and
        // refetches; the position argument is not used.
        fiscalQuarter = object.getCode();
        reportDateView.setText(object.getName());
        financeChartView.setQuarterName(object.getName());
        loadFinanceIndicators();
    }

    /**
     * Always anchors the popup under reportDateView, whatever view was clicked.
     */
    private void showQuarterPopup(View view) {
        quarterPopup.showAsDropDown(reportDateView);
    }

    /**
     * A null response keeps the current fiscalQuarter. Otherwise the server's quarter is adopted,
     * and the label and popup selection are updated only if a popup item has the same code;
     * without a match the code still changes but the label does not. The indicator load runs in
     * both cases.
     */
    private void handleLatestQuarter(FinanceLatestQuarterResponse response) {
        if (response != null) {

            this.fiscalQuarter = response.getFiscal_quarter();

            // 更新popup中数据
            boolean selectChecked = false;
            for (Object item : quarterPopup.getData()) {
                QuarterPopup.QuarterItem quarterItem = (QuarterPopup.QuarterItem) item;
                if (Objects.equals(quarterItem.getCode(), this.fiscalQuarter)) {
                    selectChecked = true;
                    reportDateView.setText(quarterItem.getName());
                    break;
                }
            }

            if (selectChecked) {
                quarterPopup.select(fiscalQuarter, 0);
            }
        }

        loadFinanceIndicators();
    }

    /**
     * Walks every grid child: the clicked one becomes selected and its position becomes
     * indicatorIndex, and every other child is deselected. The chart is redrawn from the cached
     * beans without a new request. The cast assumes every grid child is a TextView.
     */
    private void onIndicatorTabClick(View clickView) {
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            TextView item = (TextView) indicatorGrid.getChildAt(i);
            if (item == clickView) {
                this.indicatorIndex = i;
                clickView.setSelected(true);
                refreshIndicatorChart();
            } else {
                item.setSelected(false);
            }
        }
    }


    /**
     * Serves both the indicator request and the main-business request.
     */
    private NewsHttpLoader httpLoader = new NewsHttpLoader();
    /**
     * Collects one ListBean per classification from the main-business response; each successful
     * response appends to it with addAll.
     */
    private List<MainbusinessResponse.ListBean> businessList = new ArrayList<>();


    //view
    //行业，地区tab
    private SparseArray<String> categoryMap = new SparseArray<>();//产品，地区，行业
    private TextView currencyView;
    private RadioGroup titleRadioGroup;
    private StateLayout businessStateLayout;
    private TextView mainLabelView;//主营业务标题
    /**
     * Shows the report period at the selected ListBean's checkedIndex; clicking it opens the
     * period wheel.
     */
    private TextView dateFilterView;//日期筛选框，可有可无
    /**
     * Toggles the list between collapsed and expanded; it is shown only when there are more than
     * five parts.
     */
    private ImageView businessMoreIcon;//更多

    //pie chart
    private int[] pieColors;
    private PieChart pieChart;

    /**
     * An anonymous subclass whose onBindView hands binding back to bindItemView on the same
     * adapter.
     */
    private MajorBusinessAdapter majorBusinessAdapter;



    /**
     * setupRadioButtons runs before loadMainBusiness so that categoryMap is filled when the
     * observer matches a category. The pie chart is prepared before any data can be rendered into
     * it.
     */
    private void initViews(View view) {
        currencyView = view.findViewById(R.id.tv_currency_type);
        titleRadioGroup = view.findViewById(R.id.rg_title);
        businessStateLayout = view.findViewById(R.id.state_business_layout);
        mainLabelView = view.findViewById(R.id.profile_main_label);
        dateFilterView = view.findViewById(R.id.tv_date_filter);
        ResourceUtil.setRightDrawableFromRes(
                mActivity, dateFilterView, R.drawable.ic_money_type_down, UIUtil.dip2px(15f), UIUtil.dip2px(15f));
        dateFilterView.setOnClickListener(this::showReportSelector);

        businessStateLayout.setOnReloadListener(this::reloadMainBusiness);
        businessStateLayout.setEmptySrc(R.drawable.ic_empty_news_light);
        businessStateLayout.setEmptyText(R.string.empty_default);
        setupRadioButtons(view);

        initPieChart(view);

        RecyclerView recyclerView = view.findViewById(R.id.major_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        majorBusinessAdapter = new MajorBusinessAdapter(mActivity, 5) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder viewHolder, int position) {
                // cast the holder
                ViewHolder holder = (ViewHolder) viewHolder;
                // map to the adapter
                majorBusinessAdapter.bindItemView(holder, position);
            }
        };
        recyclerView.setAdapter(majorBusinessAdapter);

        businessMoreIcon = view.findViewById(R.id.business_more_iv);
        businessMoreIcon.setOnClickListener(this::toggleBusinessExpand);

        // Clicking any row acts like pressing the more icon, which toggles the expanded state.
        majorBusinessAdapter.setOnItemClickListener(this::onBusinessItemClick);

        loadMainBusiness();
    }

    /**
     * Used by the business error view's reload action: shows the loading state, then reissues the
     * request.
     */
    private void reloadMainBusiness() {
        businessStateLayout.showLoadingView();
        loadMainBusiness();
    }

    /**
     * The position and item are ignored; every row click only toggles expansion.
     */
    private void onBusinessItemClick(int position, Object item) {
        businessMoreIcon.performClick();
    }

    //收起展开点击事件
    private void toggleBusinessExpand(View view) {
        // Switches between EXPANDED and COLLAPSED and keeps the icon's selected state equal to
        // "expanded". notifyDataSetChanged is needed so the rows are bound again in the new mode.
        if (majorBusinessAdapter.getDisplayMode() == BaseProfileAdapter.EXPANDED) {
            majorBusinessAdapter.setDisplayMode(BaseProfileAdapter.COLLAPSED);
            businessMoreIcon.setSelected(false);
        } else {
            majorBusinessAdapter.setDisplayMode(BaseProfileAdapter.EXPANDED);
            businessMoreIcon.setSelected(true);
        }
        majorBusinessAdapter.notifyDataSetChanged();
    }

    /**
     * Runs in doOnNext, before MainbusinessObserver.onNext, so businessList is already filled when
     * the observer searches it. Only a successful response with data is added.
     */
    private void handleMainbusinessResponse(BaseResponse response) {
        if (response.isSuccess() && response.getData() != null) {
            MainbusinessResponse mainbusinessResponse = (MainbusinessResponse) response.getData();
            businessList.addAll(mainbusinessResponse.list);
            processBusinessLists();
        }
    }

    /**
     * Reverses lst_mainbusiness and lst_report of each ListBean together, so one checkedIndex
     * still points to a matching business entry and report label in showBusinessData. It then
     * rounds every part's rate.
     */
    private void processBusinessLists() {
        for (MainbusinessResponse.ListBean list : businessList) {
            if (list.lst_mainbusiness != null) {
                Collections.reverse(list.lst_mainbusiness);
            }
            if (list.lst_report != null) {
                Collections.reverse(list.lst_report);
            }
            CollectionUtil.forEach(list.lst_mainbusiness,
                    FinanceFragment::roundBusinessRates);
        }
    }

    /**
     * Entries with a null or empty part list are skipped.
     */
    private static void roundBusinessRates(MainbusinessResponse.ListBean.LstMainbusinessBean businessBean) {
        if (Check.isNotEmpty(businessBean.list)) {
            CollectionUtil.forEach(businessBean.list, FinanceFragment::roundPartRate);
        }
    }

    /**
     * Rounds the rate with Utils.round to two digits; hasPositiveRate later filters on this
     * rounded value.
     */
    private static void roundPartRate(MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean partBean) {
        partBean.rate = Utils.round(partBean.rate, 2);
    }

    /**
     * Returns early without a stock id. Any earlier subscription is disposed first, so a reload
     * does not leave two requests writing to the same views. retry(3) resubscribes up to three
     * more times before onError.
     */
    private void loadMainBusiness() {
        if (stockDetailViewModel.stock == null || TextUtils.isEmpty(stockDetailViewModel.stock.getId())) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        httpLoader.queryMainBusiness(stockDetailViewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .doOnNext(this::handleMainbusinessResponse)
                .subscribe(new MainbusinessObserver(this));
    }

    //for dipose
    private Disposable disposable;
    /**
     * A missing ListBean or empty business list shows the empty view. checkedIndex picks both the
     * business entry and the report label, so the two lists must stay aligned. The currency label
     * comes from the first part's curr_name. The adapter gets every part, while the pie chart only
     * shows parts with a positive rate.
     */
    private void showBusinessData(MainbusinessResponse.ListBean listBean) {
        if (listBean == null || Check.isEmpty(listBean.lst_mainbusiness)) {
            businessStateLayout.showEmptyView();
            return;
        }

        MainbusinessResponse.ListBean.LstMainbusinessBean lstMainbusinessBean = listBean.lst_mainbusiness.get(listBean.checkedIndex);
        List<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean> partList = lstMainbusinessBean.list;
        if (Check.isNotEmpty(partList)) {
            currencyView.setText(ResourceUtil.formatStringFromTop(R.string.unit_str, partList.get(0).curr_name));
        }
        if (Check.isNotEmpty(listBean.lst_report)) {
            dateFilterView.setText(listBean.lst_report.get(listBean.checkedIndex));
            dateFilterView.setVisibility(View.VISIBLE);
        } else {
            dateFilterView.setVisibility(View.GONE);
        }
        renderPieChart(partList);
        // With 7 parts the more icon is shown; with 5 or fewer it is hidden.
        if (Check.isNotEmpty(partList) && partList.size() > 5) {
            businessMoreIcon.setVisibility(View.VISIBLE);
        } else {
            businessMoreIcon.setVisibility(View.GONE);
        }
        majorBusinessAdapter.setDataList(partList);
        businessStateLayout.showSuccessView();
    }

    //初始化饼图
    private void initPieChart(View view) {
        // If the stub is no longer in the view tree, the chart is looked up directly by
        // R.id.pie_chart instead of being inflated from the stub.
        pieColors = getResources().getIntArray(R.array.pieColors);
        ViewStub stub = view.findViewById(R.id.pie_view_stub);
        pieChart = stub == null
                ? (PieChart) view.findViewById(R.id.pie_chart)
                : (PieChart) stub.inflate();
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(0f); //内圈半径
        pieChart.setRotationEnabled(false);
        // A 70 percent hole with no transparent ring draws the chart as a thin donut; rotation and
        // tap highlighting are turned off, so it stays fixed.
        pieChart.setHoleRadius(70f); //中心圆半径
        pieChart.setRotationAngle(-90);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawEntryLabels(false);

        com.github.mikephil.charting.components.Description description = pieChart.getDescription();
        description.setTextColor(
                ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        description.setTextSize(14f);
        description.setXOffset(145f);
        pieChart.setHighlightPerTapEnabled(false);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        legend.setEnabled(false);
    }
    /**
     * Ignores changes until dataLoaded. After that it sets the title and shows the ListBean whose
     * classification matches the checked button; when nothing matches, showBusinessData receives
     * null and shows the empty view.
     */
    private RadioGroup.OnCheckedChangeListener getCategoryListener() {
        return (group, checkedId) -> {
            if (dataLoaded) {
                mainLabelView.setText(categoryTitle(checkedId));
                showBusinessData(
                        (MainbusinessResponse.ListBean) CollectionUtil.find(businessList,
                                listBean -> isCategory(checkedId, (MainbusinessResponse.ListBean) listBean))
                );
            }
        };
    }

    /**
     * categoryMap.get returns null for an id that has no mapping, such as the hidden rb_2 for "us"
     * stocks.
     */
    private boolean isCategory(int checkId, MainbusinessResponse.ListBean listBean) {
        return Check.isEquals(listBean.classification, categoryMap.get(checkId));
    }


    /**
     * Empty input returns without touching the chart, so any earlier drawing stays. Parts without
     * a positive rate are dropped; if none remain, the chart is hidden. Each slice is its income
     * divided by the sum of the kept incomes: incomes 30 and 10 give 0.75 and 0.25. Colours cycle,
     * so with two colours the third slice reuses pieColors[0].
     */
    private void renderPieChart(List<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean> partList) {
        if (Check.isEmpty(partList)) {
            return;
        }

        partList = CollectionUtil.filter(partList,
                partBean -> hasPositiveRate((MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean) partBean));

        if (partList.isEmpty()) {
            pieChart.setVisibility(View.GONE);
            return;
        }

        // 计算收入总和
        double sum = 0;
        for (MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean partBean : partList) {
            sum += partBean.income;
        }

        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // When the incomes sum to zero, no entries are added and the chart is shown with an empty
        // data set.
        if (!Utils.doubleEqualsZero(sum)) {
            for (int i = 0; i < partList.size(); i++) {
                MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean partBean = partList.get(i);
                entries.add(new PieEntry((float) (DoubleArithUtil.div(partBean.income, sum)), partBean.mainbusiness));
                colors.add(pieColors[i % pieColors.length]);
            }
        }

        pieChart.getDescription().setEnabled(false);
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);

        dataSet.setDrawIcons(false);
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(
                ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        dataSet.setValueTypeface(Typeface.DEFAULT);

        dataSet.setValueLinePart1Length(0.8f);
        dataSet.setValueLinePart2Length(1.2f);
        dataSet.setValueLinePart1OffsetPercentage(100f);
        dataSet.setValueLineColor(Color.parseColor("#45BDBE"));
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineVariableLength(false);
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        PieData data = new PieData(dataSet);
        // Slice values are fractions, so 0.75 is shown as "0.75"; the pattern adds grouping
        // separators above 999.
        data.setValueFormatter(new formatter.DecimalValueFormatter(new DecimalFormat("###,###,##0.00")));

        pieChart.setVisibility(View.VISIBLE);
        pieChart.setData(data);
        pieChart.invalidate();
    }

    /**
     * Parts with a zero or negative rounded rate are left out of the pie chart.
     */
    private static boolean hasPositiveRate(MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean partBean) {
        return partBean.rate > 0;
    }

    /**
     * Dividing by the absolute maximum keeps the sign of each value: a value of 3 with a maximum
     * of -6 gives 0.5. A zero maximum returns the value unchanged, which avoids dividing by zero.
     */
    private static double scaleByMax(double value, FinanceValue max) {
        double divisor = Math.abs(max.getValue());
        return divisor == 0 ? value : value / divisor;
    }


    /**
     * Ids without a category give an empty title; "Region" and any unlisted category string both
     * map to the area title.
     */
    private String categoryTitle(int checkId) {
        String category = categoryMap.get(checkId);
        if (category != null) {
            switch (category) {
                case "Business":
                    return ResourceUtil.getStringFromTop(R.string.primary_business);
                case "Product":
                    return ResourceUtil.getStringFromTop(R.string.primary_product);
                case "Industry":
                    return ResourceUtil.getStringFromTop(R.string.primary_industries);
                case "Region":
                default:
                    return ResourceUtil.getStringFromTop(R.string.primary_area);
            }
        }
        return "";
    }

    /**
     * Fills categoryMap, which maps each button id to the classification string matched against
     * ListBean.classification. "us" stocks use Business and Region with rb_2 hidden; "hk" stocks
     * use Business, Product and Region; all other markets use Product, Industry and Region.
     * Without a stock the map stays empty and the titles are blank. The listener is attached only
     * after the map is filled.
     */
    private void setupRadioButtons(View view) {
        // setup radio buttons
        if (stockDetailViewModel.stock != null) {
            switch (stockDetailViewModel.stock.getMarket()) {
                case "us":
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    view.findViewById(R.id.rb_2).setVisibility(View.GONE);
                    categoryMap.put(R.id.rb_1, "Business");
                    categoryMap.put(R.id.rb_3, "Region");
                    break;
                case "hk":
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) view.findViewById(R.id.rb_2)).setText(R.string.product);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    categoryMap.put(R.id.rb_1, "Business");
                    categoryMap.put(R.id.rb_2, "Product");
                    categoryMap.put(R.id.rb_3, "Region");
                    break;
                default:
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.product);
                    ((RadioButton) view.findViewById(R.id.rb_2)).setText(R.string.industry);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    categoryMap.put(R.id.rb_1, "Product");
                    categoryMap.put(R.id.rb_2, "Industry");
                    categoryMap.put(R.id.rb_3, "Region");
                    break;
            }
        }
        titleRadioGroup.setOnCheckedChangeListener(getCategoryListener());
        // update label
        mainLabelView.setText(categoryTitle(R.id.rb_1));
    }
    /**
     * Finds the ListBean for the checked category; without one, nothing opens. The wheel lists
     * lst_report starting at the current checkedIndex.
     */
    private void showReportSelector(View view) {
        MainbusinessResponse.ListBean listBean = (MainbusinessResponse.ListBean) CollectionUtil.find(businessList,
                bean -> isSelectedCategory((MainbusinessResponse.ListBean) bean)
                );
        if (listBean == null) {
            return;
        }
        WheelSelectDialog dialog = new WheelSelectDialog(mActivity, (Integer index) -> {
            onReportIndexSelected(listBean, index);
        });
        dialog.show(listBean.lst_report, listBean.checkedIndex);
    }

    /**
     * Stores the index on the bean itself, so the chosen period is kept when the user switches
     * away from the category and back.
     */
    private void onReportIndexSelected(MainbusinessResponse.ListBean listBean, Integer index) {
        listBean.checkedIndex = index;
        showBusinessData(listBean);
    }

    private boolean isSelectedCategory(MainbusinessResponse.ListBean bean) {
        return Check.isEquals(bean.classification, categoryMap.get(titleRadioGroup.getCheckedRadioButtonId()));
    }


    /**
     * A static nested observer that keeps a reference to its fragment. onSubscribe hands the
     * Disposable to owner.disposable so that loadMainBusiness and onDestroyView can cancel the
     * request.
     */
    private static class MainbusinessObserver extends ResponseObserver<BaseResponse> {

        final FinanceFragment owner;

        private MainbusinessObserver(FinanceFragment listFragment) {
            this.owner = listFragment;
        }

        @Override
        public void onSubscribe(Disposable d) {
            owner.disposable = d;
        }

        /**
         * Shows the error view when the network is connected and the timeout view otherwise,
         * matching the indicator request's handling.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (NetUtil.isNetWorkConnected(owner.getContext())) {
                owner.businessStateLayout.showErrorView();
            } else {
                owner.businessStateLayout.showTimeoutView();
            }
        }

        /**
         * By now doOnNext has filled businessList. Success with data shows the bean for the
         * checked button and then sets dataLoaded, which enables the category listener. Success
         * without data shows the empty view, and failure shows the error view.
         */
        @Override
        public void onNext(BaseResponse response) {
            if (response.isSuccess()) {
                if (response.getData() != null) {
                    owner.showBusinessData(
                            (MainbusinessResponse.ListBean) CollectionUtil.find(owner.businessList,
                                    listBean -> matchesSelectedCategory((MainbusinessResponse.ListBean) listBean))
                    );
                    owner.dataLoaded = true;
                } else {
                    owner.businessStateLayout.showEmptyView();
                }
            } else {
                owner.businessStateLayout.showErrorView();
            }
        }

        /**
         * Compares the classification with the category mapped to the currently checked button;
         * the unmapped id -1, returned when no button is checked, matches nothing.
         */
        private boolean matchesSelectedCategory(MainbusinessResponse.ListBean listBean) {
            return Check.isEquals(listBean.classification,
                    owner.categoryMap.get(owner.titleRadioGroup.getCheckedRadioButtonId()));
        }
    }


}
