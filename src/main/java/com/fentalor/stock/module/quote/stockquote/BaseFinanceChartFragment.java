/*
 * Base for finance chart fragments that show three legend and value pairs and a report-quarter
 * selector. initBaseView binds the views, builds the QuarterPopup and looks up the view models.
 * onViewCreated then observes and requests the latest quarter. Each quarter change, whether it
 * comes from that response or from the popup, updates selectedPeriod and calls the subclass's
 * bindLegend to redraw. Subclasses also supply buildChartUrl, the page opened in a web view when
 * the title row is tapped.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceSubViewModel;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment;
import com.fentalor.stock.module.quote.stockquote.views.QuarterPopup;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;
import binding.ViewClicks;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class BaseFinanceChartFragment extends BaseFragment {

    protected TextView firstLegendText;
    protected TextView secondLegendText;
    protected TextView thirdLegendText;

    protected TextView firstValueText;
    protected TextView secondValueText;
    protected TextView thirdValueText;
    protected TextView unitText;
    protected FinanceChartView chartView;


    protected StockFinanceViewModel viewModel;
    protected StockFinanceSubViewModel subViewModel;
    /**
     * Default period key, used until the latest-quarter response replaces it. Keys are compared
     * with QuarterPopup item keys.
     */
    protected String selectedPeriod = "4";

    protected TextView titleText;
    protected TextView latestLabelText;

    protected TextView reportSelectView;

    protected QuarterPopup quarterPopup;

    protected abstract void bindLegend();

    protected abstract String buildChartUrl();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_finance_chart;
    }

    /**
     * Only the chart and the three value texts are reset. The legends, unit and title keep their
     * text.
     */
    public void showEmptyView() {
        chartView.setVisibility(View.GONE);
        firstValueText.setText("--");
        secondValueText.setText("--");
        thirdValueText.setText("--");
    }


    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        firstLegendText = rootView.findViewById(R.id.tv_title_one);
        secondLegendText = rootView.findViewById(R.id.tv_title_two);
        thirdLegendText = rootView.findViewById(R.id.tv_title_three);
        firstValueText = rootView.findViewById(R.id.tv_one);
        secondValueText = rootView.findViewById(R.id.tv_two);
        thirdValueText = rootView.findViewById(R.id.tv_three);
        unitText = rootView.findViewById(R.id.tv_price_unit);
        chartView = rootView.findViewById(R.id.view_chart);
        titleText = rootView.findViewById(R.id.tv_title);
        latestLabelText = rootView.findViewById(R.id.tv_report_date);
        reportSelectView = rootView.findViewById(R.id.tv_report_select);
        reportSelectView.setOnClickListener(this::onReportSelectClick);

        // Selections made in the popup arrive in onQuarterSelected.
        quarterPopup = new QuarterPopup(mActivity, 0, this::onQuarterSelected);
        quarterPopup.setAlphaBack(true);

        // Without an activity, the method returns before either view model is looked up.
        if (getActivity() == null) return;

        // share the view model with the enclosing FinanceFragment when there is one
        Fragment parent = this;
        // Walks up the parent fragments and stops at the first FinanceFragment. If there is none,
        // parent ends as null and this fragment becomes the scope, so sibling charts under one
        // FinanceFragment share a single StockFinanceViewModel.
        while (parent != null) {
            parent = parent.getParentFragment();
            if (parent instanceof FinanceFragment) {
                break;
            }
        }
        viewModel = new ViewModelProvider(parent != null ? parent : this).get(StockFinanceViewModel.class);
        // This view model is scoped to the activity, so every fragment in that activity shares the
        // same quarter data.
        subViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);

        // throttleFirst lets only the first tap in each 500 ms window open the detail page, so a
        // double tap does not start two pages.
        ViewClicks.clicks(rootView.findViewById(R.id.ll_title))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        CommonWebViewActivity.start(getContext(), getString(R.string.financial_detail), buildChartUrl());
                    }
                });

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is tied to the view lifecycle, so it stops once the view is destroyed. It
        // is registered before the load request so the response is not missed.
        subViewModel.getQuarterData().observe(getViewLifecycleOwner(), this::applyQuarterResponse);

        subViewModel.loadLatestQuarter();

    }

    /**
     * A null response leaves selectedPeriod and the label as they are, but bindLegend still runs.
     */
    private void applyQuarterResponse(FinanceLatestQuarterResponse response) {

        if (response != null) {
            // selectedPeriod is replaced even when no popup item has that key. In that case the
            // label keeps its old text.
            selectedPeriod = response.getFiscal_quarter();

            // find quarter name by key
            for (Object data : quarterPopup.getData()) {
                QuarterPopup.QuarterItem item = (QuarterPopup.QuarterItem) data;
                if (Objects.equals(item.getKey(), selectedPeriod)) {
                    reportSelectView.setText(item.getName());

                    // init quarter popup
                    quarterPopup.selectQuarter(selectedPeriod, -1);

                    break;
                }
            }
        }

        // refresh with the selected quarter
        bindLegend();

    }

    private void onReportSelectClick(View view) {
        quarterPopup.showAsDropDown(reportSelectView);
    }

    /**
     * Unlike the response path, a manual pick also pushes the quarter name into the chart view.
     */
    private void onQuarterSelected(int index, QuarterPopup.QuarterItem item) {
        selectedPeriod = item.getKey();
        reportSelectView.setText(item.getName());
        chartView.setQuarterName(item.getName());

        // refresh with the selected quarter
        bindLegend();
    }
}
