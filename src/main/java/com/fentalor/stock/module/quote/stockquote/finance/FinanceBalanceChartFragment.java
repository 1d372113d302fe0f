/*
 * Balance-sheet chart card: total assets and total liabilities share the first axis, and the
 * liabilities ratio uses a second, percent axis. bindLegend asks the view model to load balance
 * data for selectedPeriod. The observer set in initBaseView passes the result to onBalanceUpdated,
 * which fills the header texts and then calls buildBalanceChart to give chartView a new
 * ChartSeriesSummary.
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

import quote.actions.BalanceChartData;

public class FinanceBalanceChartFragment extends BaseFinanceChartFragment {

    /**
     * Builds a new summary on each update: three styled series, one label point per date, then
     * min, midpoint and max labels for each axis. For example, amounts from 100 to 300 give labels
     * at 100, 200 and 300, and a ratio range of 20 to 60 gives 20, 40 and 60, each followed by
     * "%".
     */
    private void buildBalanceChart(BalanceChartData data) {
        ChartSeriesSummary chartSeriesSummary = new ChartSeriesSummary();
        PriceGroup dateGroup = new PriceGroup();
        dateGroup.setMode(300);
        PriceGroup aGroup = new PriceGroup();
        PriceGroup bGroup = new PriceGroup();
        IndicatorSeries indicatorSeriesBA = data.firstSeries;
        // Position 0 matches the two series added to series A below; the ratio series uses 1 and
        // goes to series B.
        indicatorSeriesBA.setPosition(0);
        indicatorSeriesBA.setIndex(getResources().getColor(R.color.finance_legend_1));
        indicatorSeriesBA.setLabel(getString(R.string.total_assets));
        IndicatorSeries indicatorSeriesBB = data.secondSeries;
        indicatorSeriesBB.setPosition(0);
        indicatorSeriesBB.setIndex(getResources().getColor(R.color.finance_legend_2));
        indicatorSeriesBB.setLabel(getString(R.string.total_liabilities));
        IndicatorSeries indicatorSeriesLiabilitiesPercent = data.thirdSeries;
        indicatorSeriesLiabilitiesPercent.setPosition(1);
        indicatorSeriesLiabilitiesPercent.setIndex(getResources().getColor(R.color.finance_indicator_2));
        indicatorSeriesLiabilitiesPercent.setLabel(getString(R.string.liabilities_ratio));

        // Each date becomes one point with value 0 and the date string as its label.
        for (String date : (List<String>) data.dates) {
            dateGroup.addPoint(new LabeledValue(0, date));
        }

        // clamp(false) is set only on the two amount series, not on the ratio series.
        indicatorSeriesBA.clamp(false);
        indicatorSeriesBB.clamp(false);
        chartSeriesSummary.addToSeriesA(indicatorSeriesBA);
        chartSeriesSummary.addToSeriesA(indicatorSeriesBB);
        chartSeriesSummary.addToSeriesB(indicatorSeriesLiabilitiesPercent);

        aGroup.setMode(400);
        // Min and max are read from the summary after all three series have been added to it.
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
     * With no data it shows the empty view and returns without touching the chart. The three value
     * texts are written before the latestValue check, so a null latestValue leaves them updated
     * but keeps the old label, unit and chart.
     */
    private void onBalanceUpdated(BalanceChartData data) {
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
        // The unit is wrapped in parentheses, so a unit X shows as "(X)".
        unitText.setText(String.format("(%s)", data.unit));

        buildBalanceChart(data);
    }

    @Override
    protected void bindLegend() {
        viewModel.loadBalance(selectedPeriod);
    }

    @Override
    protected String buildChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=balance");
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        titleText.setText(R.string.finance_balance);
        firstLegendText.setText(R.string.total_assets);
        secondLegendText.setText(R.string.total_liabilities);
        thirdLegendText.setText(R.string.liabilities_ratio);

        // Without an activity no observer is registered, so loaded balance data is not shown.
        if (getActivity() == null) return;
        viewModel.getBalanceData().observe(this, this::onBalanceUpdated);
    }
}
