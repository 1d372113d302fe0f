/*
 * Income chart card: business income and net income share the first axis, and net income margin
 * uses a second, percent axis. bindLegend loads income data for selectedPeriod. The observer set
 * in initBaseView passes the result to onIncomeUpdated, which fills the header texts and calls
 * buildIncomeChart to give chartView a new ChartSeriesSummary.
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

import quote.actions.IncomeChartData;

public class FinanceIncomeChartFragment extends BaseFinanceChartFragment {

    /**
     * Mirrors the balance chart: both income series sit at position 0 in series A with
     * clamp(false), and the margin sits at position 1 in series B. Each axis gets min, midpoint
     * and max labels. Income from 200 to 800 gives labels at 200, 500 and 800; margins from 5 to
     * 15 give 5, 10 and 15, each followed by "%".
     */
    private void buildIncomeChart(IncomeChartData data) {
        ChartSeriesSummary chartSeriesSummary = new ChartSeriesSummary();
        PriceGroup dateGroup = new PriceGroup();
        dateGroup.setMode(300);
        PriceGroup aGroup = new PriceGroup();
        PriceGroup bGroup = new PriceGroup();
        IndicatorSeries indicatorSeriesIA = data.firstSeries;
        indicatorSeriesIA.setPosition(0);
        indicatorSeriesIA.setIndex(getResources().getColor(R.color.finance_legend_1));
        indicatorSeriesIA.setLabel(getString(R.string.business_income));
        IndicatorSeries indicatorSeriesIB = data.secondSeries;
        indicatorSeriesIB.setPosition(0);
        indicatorSeriesIB.setIndex(getResources().getColor(R.color.finance_legend_2));
        indicatorSeriesIB.setLabel(getString(R.string.net_income));
        IndicatorSeries indicatorSeriesIncomePercent = data.thirdSeries;
        indicatorSeriesIncomePercent.setPosition(1);
        indicatorSeriesIncomePercent.setIndex(getResources().getColor(R.color.finance_indicator_2));
        indicatorSeriesIncomePercent.setLabel(getString(R.string.net_income_margin));

        // One label point per date, each with value 0 and the date string as its text.
        for (String date : (List<String>) data.dates) {
            dateGroup.addPoint(new LabeledValue(0, date));
        }

        indicatorSeriesIA.clamp(false);
        indicatorSeriesIB.clamp(false);
        chartSeriesSummary.addToSeriesA(indicatorSeriesIA);
        chartSeriesSummary.addToSeriesA(indicatorSeriesIB);
        chartSeriesSummary.addToSeriesB(indicatorSeriesIncomePercent);

        aGroup.setMode(400);
        double firstMin = chartSeriesSummary.getFirstMin();
        double firstMax = chartSeriesSummary.getFirstMax();
        aGroup.addPoint(new LabeledValue(firstMin, Utils.reBuildNum(2, firstMin)));
        aGroup.addPoint(new LabeledValue((firstMin + firstMax) / 2, Utils.reBuildNum(2, (firstMin + firstMax) / 2)));
        aGroup.addPoint(new LabeledValue(firstMax, Utils.reBuildNum(2, firstMax)));

        double secondMin = chartSeriesSummary.getSecondMin();
        double secondMax = chartSeriesSummary.getSecondMax();
        bGroup.setMode(200);
        bGroup.addPoint(new LabeledValue(secondMin, Utils.reBuildNum(2, secondMin) + "%"));
        bGroup.addPoint(new LabeledValue((secondMin + secondMax) / 2, Utils.reBuildNum(2, (secondMin + secondMax) / 2) + "%"));
        bGroup.addPoint(new LabeledValue(secondMax, Utils.reBuildNum(2, secondMax) + "%"));

        chartSeriesSummary.addGroup(dateGroup);
        chartSeriesSummary.addGroup(aGroup);
        chartSeriesSummary.addGroup(bGroup);
        chartView.setData(chartSeriesSummary);
    }

    /**
     * No data shows the empty view and returns. The value texts are set before the latestValue
     * check, so a null latestValue leaves the label, unit and chart as they were.
     */
    private void onIncomeUpdated(IncomeChartData data) {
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
        // The unit is shown inside parentheses.
        unitText.setText(String.format("(%s)", data.unit));

        buildIncomeChart(data);
    }

    @Override
    protected void bindLegend() {
        viewModel.loadIncome(selectedPeriod);
    }

    /**
     * Links to the same type=income detail page as the list's profit card.
     */
    @Override
    protected String buildChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=income");
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        titleText.setText(R.string.finance_income);
        firstLegendText.setText(R.string.business_income);
        secondLegendText.setText(R.string.net_income);
        thirdLegendText.setText(R.string.net_income_margin);

        // Without an activity no observer is registered, so income updates are not shown.
        if (getActivity() == null) return;
        viewModel.getIncomeData().observe(this, this::onIncomeUpdated);
    }
}
