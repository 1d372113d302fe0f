/*
 * Cash-flow chart card: operating, investing and financing cash flow are all plotted against one
 * axis. bindLegend loads cash-flow data for selectedPeriod. The observer set in initBaseView
 * passes the result to onCashflowUpdated, which fills the header texts and builds a new
 * ChartSeriesSummary for chartView.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseFinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceValue;
import com.fentalor.stock.module.quote.view.finance.ChartSeriesSummary;
import com.fentalor.stock.module.quote.view.finance.IndicatorSeries;
import com.fentalor.stock.module.quote.view.finance.LabeledValue;
import com.fentalor.stock.module.quote.view.finance.PriceGroup;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.utils.Utils;

import java.util.List;

import quote.actions.CashflowChartData;

public class FinanceCashflowChartFragment extends BaseFinanceChartFragment {

    /**
     * Unlike the balance and income charts, there is no first-axis group: all three series use
     * position 1 and go to series B, so only the date group and bGroup are added to the summary.
     */
    private void buildCashflowChart(CashflowChartData data) {
        ChartSeriesSummary chartSeriesSummary = new ChartSeriesSummary();
        PriceGroup dateGroup = new PriceGroup();
        dateGroup.setMode(300);
        PriceGroup bGroup = new PriceGroup();
        new PriceGroup();
        IndicatorSeries indicatorSeriesCA = data.firstSeries;
        indicatorSeriesCA.setPosition(1);
        indicatorSeriesCA.setIndex(getResources().getColor(R.color.finance_legend_1));
        indicatorSeriesCA.setLabel(getString(R.string.stock_cashflow_manage));
        IndicatorSeries indicatorSeriesCB = data.secondSeries;
        indicatorSeriesCB.setPosition(1);
        indicatorSeriesCB.setIndex(getResources().getColor(R.color.finance_legend_2));
        indicatorSeriesCB.setLabel(getString(R.string.stock_cashflow_invest));
        IndicatorSeries indicatorSeriesCC = data.thirdSeries;
        indicatorSeriesCC.setPosition(1);
        indicatorSeriesCC.setIndex(getResources().getColor(R.color.finance_indicator_2));
        indicatorSeriesCC.setLabel(getString(R.string.stock_cashflow_financing));

        for (String date : (List<String>) data.dates) {
            dateGroup.addPoint(new LabeledValue(0, date));
        }

        chartSeriesSummary.addToSeriesB(indicatorSeriesCA);
        chartSeriesSummary.addToSeriesB(indicatorSeriesCB);
        chartSeriesSummary.addToSeriesB(indicatorSeriesCC);


        // Labels go in as min, then zero when the range crosses it, then midpoint and max. With
        // min -50 and max 150 that gives -50, 0, 50 and 150; with min 10 and max 90 it gives 10,
        // 50 and 90. These labels carry no "%".
        bGroup.setMode(400);
        double secondMin = chartSeriesSummary.getSecondMin();
        double secondMax = chartSeriesSummary.getSecondMax();
        bGroup.addPoint(new LabeledValue(secondMin, Utils.reBuildNum(2, secondMin)));

        // 只有穿过零线时，才画与零线的点
        if (secondMin < 0 && secondMax > 0) {
            // This is the only place the summary is enabled, and it happens only when the zero
            // label is added.
            chartSeriesSummary.setEnabled(true);
            bGroup.addPoint(new LabeledValue(0, Utils.reBuildNum(2, 0.0)));
        }

        bGroup.addPoint(new LabeledValue((secondMin + secondMax) / 2, Utils.reBuildNum(2, (secondMin + secondMax) / 2)));
        bGroup.addPoint(new LabeledValue(secondMax, Utils.reBuildNum(2, secondMax)));

        chartSeriesSummary.addGroup(dateGroup);
        chartSeriesSummary.addGroup(bGroup);
        chartView.setData(chartSeriesSummary);
    }

    /**
     * Same flow as the balance card: no data shows the empty view, and a null latestValue stops
     * after the three value texts are set.
     */
    private void onCashflowUpdated(CashflowChartData data) {
        if (!data.hasData) {
            showEmptyView();
            return;
        }

        chartView.setVisibility(View.VISIBLE);
        firstValueText.setText(data.firstValue);
        secondValueText.setText(data.secondValue);
        thirdValueText.setText(data.thirdValue);
        FinanceValue v = data.latestValue;
        if (v == null) return;

        latestLabelText.setText(v.getLabel());
        unitText.setText(String.format("(%s)", data.unit));

        buildCashflowChart(data);
    }

    @Override
    protected String buildChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=cashflow");
    }

    @Override
    protected void bindLegend() {
        viewModel.loadCashflow(selectedPeriod);
    }

    /**
     * The legend texts match the series labels set in buildCashflowChart; here the observer is
     * registered without an activity check.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        titleText.setText(R.string.finance_cashflow);
        firstLegendText.setText(R.string.stock_cashflow_manage);
        secondLegendText.setText(R.string.stock_cashflow_invest);
        thirdLegendText.setText(R.string.stock_cashflow_financing);

        viewModel.getCashflowData().observe(this, this::onCashflowUpdated);
    }
}
