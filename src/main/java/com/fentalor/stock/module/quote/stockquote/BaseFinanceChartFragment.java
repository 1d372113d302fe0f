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

import clicklog.ClickLogger;
import binding.ViewClicks;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class BaseFinanceChartFragment extends BaseFragment {

    protected TextView titleOne;
    protected TextView titleTwo;
    protected TextView titleThree;

    protected TextView valueOne;
    protected TextView valueTwo;
    protected TextView valueThree;
    protected TextView priceUnitView;
    protected FinanceChartView chartView;


    protected StockFinanceViewModel viewModel;
    protected StockFinanceSubViewModel subViewModel;
    /**
     * Stays "4" until the latest-quarter response arrives. It must match a QuarterPopup item key
     * for the label to update.
     */
    protected String fiscalQuarter = "4";

    protected TextView titleView;
    protected TextView reportDateView;

    protected TextView reportSelectView;

    protected QuarterPopup quarterPopup;

    protected abstract void refreshData();

    protected abstract String getDetailUrl();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_finance_chart;
    }

    public void showEmpty() {
        chartView.setVisibility(View.GONE);
        valueOne.setText("--");
        valueTwo.setText("--");
        valueThree.setText("--");
    }


    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        titleOne = rootView.findViewById(R.id.tv_title_one);
        titleTwo = rootView.findViewById(R.id.tv_title_two);
        titleThree = rootView.findViewById(R.id.tv_title_three);
        valueOne = rootView.findViewById(R.id.tv_one);
        valueTwo = rootView.findViewById(R.id.tv_two);
        valueThree = rootView.findViewById(R.id.tv_three);
        priceUnitView = rootView.findViewById(R.id.tv_price_unit);
        chartView = rootView.findViewById(R.id.view_chart);
        titleView = rootView.findViewById(R.id.tv_title);
        reportDateView = rootView.findViewById(R.id.tv_report_date);
        reportSelectView = rootView.findViewById(R.id.tv_report_select);
        reportSelectView.setOnClickListener(this::onReportSelectClick);

        quarterPopup = new QuarterPopup(mActivity, 0, this::onQuarterSelected);
        quarterPopup.setAlphaBack(true);

        // Returning here leaves viewModel and subViewModel unset, and onViewCreated dereferences
        // subViewModel.
        if (getActivity() == null) return;

        // share the view model with the enclosing FinanceFragment when there is one
        Fragment parent = this;
        // Walks up the parent chain. If no FinanceFragment is found, parent ends as null and the
        // view model is scoped to this fragment.
        while (parent != null) {
            parent = parent.getParentFragment();
            if (parent instanceof FinanceFragment) {
                break;
            }
        }
        viewModel = new ViewModelProvider(parent != null ? parent : this).get(StockFinanceViewModel.class);
        // Activity-scoped, so every chart fragment in the activity observes the same quarter data.
        subViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);

        // throttleFirst drops taps within 500 ms of the first one, so a double tap opens only one
        // detail page.
        ViewClicks.clicks(rootView.findViewById(R.id.ll_title))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<ClickLogger>() {
                    @Override
                    public void onNext(ClickLogger event) {
                        super.onNext(event);
                        CommonWebViewActivity.start(getContext(), getString(R.string.financial_detail), getDetailUrl());
                    }
                });

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subViewModel.getQuarterData().observe(this, this::applyQuarterResponse);

        subViewModel.loadLatestQuarter();

    }

    /**
     * A null response still triggers refreshData with the current fiscalQuarter. A key with no
     * matching item updates fiscalQuarter but leaves the label and popup selection unchanged.
     */
    private void applyQuarterResponse(FinanceLatestQuarterResponse response) {

        if (response != null) {
            fiscalQuarter = response.getFiscal_quarter();

            // find quarter name by key
            for (Object data : quarterPopup.getData()) {
                QuarterPopup.QuarterItem item = (QuarterPopup.QuarterItem) data;
                if (Objects.equals(item.getKey(), fiscalQuarter)) {
                    reportSelectView.setText(item.getName());

                    // init quarter popup
                    quarterPopup.selectQuarter(fiscalQuarter, -1);

                    break;
                }
            }
        }

        // refresh with the selected quarter
        refreshData();

    }

    private void onReportSelectClick(View view) {
        quarterPopup.showAsDropDown(reportSelectView);
    }

    private void onQuarterSelected(int index, QuarterPopup.QuarterItem item) {
        // Set before refreshData so the refresh uses the newly picked quarter.
        fiscalQuarter = item.getKey();
        reportSelectView.setText(item.getName());
        chartView.setQuarterName(item.getName());

        // refresh with the selected quarter
        refreshData();
    }
}
