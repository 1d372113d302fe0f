/*
 * Draws five trading days side by side by splitting the chart width into five equal slices, one
 * for each page of the data set's node arrays. The factory hook swaps in a FiveDayDataSet. Each
 * page is drawn with its own point spacing, taken from that page's node count, and is shifted
 * right by the page index times the slice width.
 */
package app.chart.timesharing;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingView;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import chartdata.FiveDayDataSet;
import chartdata.TimeSharingDataSet;

/**
 * 分类：图表
 * 作用：五日分时
 */
public class FiveDayTimeSharingChart extends TimeSharingChart {

    public FiveDayTimeSharingChart(TimeSharingView view, Stock stock, int chartType, Rect bounds, double basePrice, double minValue,
                                   double maxValue, boolean avgLineEnabled) {
        super(view, stock,chartType,bounds, basePrice,minValue,maxValue, avgLineEnabled);
    }

    @Override
    protected TimeSharingDataSet createDataSet(Stock stock) {
        return new FiveDayDataSet(stock, chartType);
    }

    /**
     * 更新尺寸
     */
    @Override
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        // Each day gets a fifth of the width, so with a 500 px wide rect chartWidth is 100 and
        // each page starts 100 px after the previous one.
        chartWidth = bounds.width() / 5.0f;
        this.unitWidth = chartWidth / (dataSet.getColumnCount(chartType) - 1);
        recalcRange();
    }

    @Override
    public float getUnitWidthAt(int page) {
        // Point spacing differs by day because n nodes span n-1 gaps: a page with 101 nodes in a
        // 100 px slice gives 1 px between points.
        return chartWidth / ((dataSet.getNodeCount(chartType, page) - 1));
    }

    /**
     * 绘制所有的曲线
     */
    @Override
    protected void drawLines(Canvas canvas) {
        //画分时图
        if (dataSet != null && dataSet.nodes != null) {
            ChartStyles.logOut("TimeSharingFiveDayChart",
                    "drawTimeSharingLine  mNodes length = " + dataSet.nodes.length);
            for (int page = 0; page < dataSet.nodes.length; page++) {
                drawSeries(canvas, dataSet.nodes[page], bounds.left + page * chartWidth, 2.5f, UIUtil.dip2px(1),
                        getUnitWidthAt(page));
            }
        }
    }
}
