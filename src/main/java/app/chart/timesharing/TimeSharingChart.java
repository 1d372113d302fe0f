/*
 * Renders an intraday price line with a shaded area under it, an optional average line, order
 * markers and a current-price dash line inside a given rectangle, with prices placed on Y as
 * offsets from a base price. Quote and order data arrive through RxJava Singles run on an executor
 * from the shared thread pool. Each one fills the data set and recomputes the value range under
 * the instance lock, which onDraw also holds while drawing. recalcRange derives minValue, maxValue
 * and the pixels-per-unit scale, and valueToY, getValueAt and the touch helpers convert between
 * pixels and prices with them. Subclasses replace createDataSet, setBounds and drawLines to lay
 * out several pages.
 */
package app.chart.timesharing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingChartUtils;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.TimeSharingProStream;
import com.yx.quote.domainmodel.stream.TimeSharingStream;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import chartdata.TimeSharingDataSet;

/**
 * 分类：图表
 * 作用：分时图对象
 */
public class TimeSharingChart {
    //相邻点之间的水平间距
    protected float unitWidth = 1;
    //scale
    protected double scale;
    //宽度
    protected float chartWidth;
    //末端圆点半径
    private float dotSize = UIUtil.dip2px(3);
    //实际价格范围最大百分比或数值
    protected volatile double maxValue = 0;
    //实际价格范围最小百分比或数值
    protected volatile double minValue = 0;
    //外部传入的初始价格范围
    protected volatile double initialMax;
    //外部传入的初始价格范围
    protected volatile double initialMin;
    //基准价格
    protected volatile double basePrice = 0;
    //价格精度（小数位数）
    protected int priceBase = 2;
    //百分比或数值
    protected int mode = 1;
    //drawlines 是否已经计算过坐标
    private boolean boundsValid = false;
    //图表区域
    protected Rect bounds;
    //paint
    protected Paint paint;
    //fontMetrics
    protected Paint.FontMetrics fontMetrics;
    //view
    protected View view;
    //context
    protected Context context;
    //dataStream
    protected TimeSharingDataSet dataSet;
    /**
     * 圆角半径
     */
    protected float cornerRadius = UIUtil.dip2px(1);

    /**
     * Width of an order marker's rounded label box, centred on the point's X.
     */
    protected float labelWidth = UIUtil.dip2px(9);

    /**
     * Height of the marker label box, stacked above the stem and also counted as headroom by
     * updateOrderScale.
     */
    protected float labelOffset = UIUtil.dip2px(10);

    /**
     * Length of the dashed stem between a point and its marker label.
     */
    protected float stemLength = UIUtil.dip2px(7);

    /**
     * Reused for every marker, so drawing allocates no Rect per node.
     */
    protected Rect labelRect = new Rect();

    /**
     * 外部范围相对基准价的偏移
     */
    protected volatile double dataMinOffset, dataMaxOffset;
    /**
     * 带交易标记且收盘价最高的节点
     */
    protected volatile TimeSharingCrossNode latestNode = null;
    /**
     * 是否显示交易标记 / 现价虚线
     */
    protected boolean orderVisible, priceLineVisible;

    /**
     * 圆角效果
     */
    protected CornerPathEffect cornerEffect;
    /**
     * textSize
     */
    protected int textSize;
    /**
     * 分时图类型
     */
    protected int chartType;

    /**
     * Compared by reference in setStock; a different instance rebuilds the data set.
     */
    protected Stock stock;


    /**
     * 是否绘制Average Line
     */
    protected boolean avgLineEnabled = true;


    /**
     * Order matters here: chartType must be set before setStock, because setStock calls
     * createDataSet, which reads it. setBounds runs last because it needs the data set's column
     * count and recalcRange needs bounds.
     */
    public TimeSharingChart(View view, Stock stock, int chartType, Rect bounds, double basePrice, double minValue,
                            double maxValue, boolean avgLineEnabled) {
        this.view = view;
        this.context = view.getContext();
        this.basePrice = basePrice;
        // For chart types 4, 5, 6, 7 and 71 the passed min and max are ignored, and initialMin and
        // initialMax stay 0, which recalcRange treats as no external range.
        if (chartType != 4 && chartType != 5
                && chartType != 6 && chartType != 7
                && chartType != 71) {
            this.initialMin = minValue;
            this.initialMax = maxValue;
        }

        this.avgLineEnabled = avgLineEnabled;
        updateChartMode(stock);
        this.chartType = chartType;
        setStock(stock);
        // setStock skips creation when the given stock equals the current field, which is the case
        // for a null stock on first call, so the data set is created here instead.
        if (dataSet == null) {
            dataSet = createDataSet(stock);
        }
        cornerEffect = new CornerPathEffect(ChartStyles.dip2px(2f));
        textSize = ChartStyles.dip2px(10f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        // The recalcRange inside this call returns early while the data set is not loaded, leaving
        // the range and scale at zero.
        setBounds(bounds);
    }

    private float getCloseY(TimeSharingCrossNode node) {
        return valueToY(node.close);
    }

    private float getAvgY(TimeSharingCrossNode node) {
        return valueToY(node.avg);
    }

    /**
     * Hong Kong, US stock and US option quotes use mode 0, where the range follows the data's
     * actual offsets. Everything else, including a null stock, uses percent mode 1, which makes
     * the range symmetric about the base price.
     */
    private void updateChartMode(Stock stock) {
        if (stock != null && (stock.isHKStock() || stock.isUSStock() || stock.isUSStockOpt())) {
            setMode(0);
        } else {
            setMode(1);
        }
    }

    /**
     * 分时数据接入
     */
    public Single<Boolean> requestTimeSharingData(TimeSharingStream streams) {
        // The work runs on subscription, not here. The Single emits false when the stream or its
        // list is null, and true after the data is filled and the range recomputed.
        return Single.create(new SingleOnSubscribe() {
            @Override
            public void subscribe(@NonNull SingleEmitter emitter) throws Throwable {
                TimeSharingChart.this.addData(streams, emitter);
            }
        }).subscribeOn(Schedulers.from(SingleManager.getThreadPool().getComputeSingleExecutor()));
    }

    /**
     * 五日分时数据接入
     */
    public Single requestFiveDayData(TimeSharingProStream stream) {
        return Single.create(new SingleOnSubscribe() {
            @Override
            public void subscribe(@NonNull SingleEmitter emitter) throws Throwable {
                TimeSharingChart.this.addFiveDayData(stream, emitter);
            }
        }).subscribeOn(Schedulers.from(SingleManager.getThreadPool().getComputeSingleExecutor()));
    }

    private void addData(TimeSharingStream stream, SingleEmitter emitter) {
        if (stream == null || stream.getDatas() == null) {
            emitter.onSuccess(false);
            return;
        }
        YXLog.d("TimeSharingChart", "addData size = " + stream.getDatas().size());
        // Precision taken from the stream feeds the collapse guard in recalcRange.
        priceBase = stream.getPrice_base();
        // Filling and range recomputation share the lock that onDraw holds, so a draw sees either
        // the old nodes with the old range or the new nodes with the new range.
        synchronized (TimeSharingChart.this) {
            YXLog.d("TimeSharingChart", "real run addData size = " + stream.getDatas().size());
            if (dataSet != null) {
                dataSet.fillData(stream);
            }
            recalcRange();
        }
        emitter.onSuccess(true);

    }

    /**
     * A stream reporting zero days counts as empty and yields false without touching the data set.
     */
    private void addFiveDayData(TimeSharingProStream stream, SingleEmitter emitter) {
        if (stream == null || stream.getDataOfDays() == 0) {
            emitter.onSuccess(false);
            return;
        }
        YXLog.d("TimeSharingChart", "addData size = " + stream.getDataOfDays());
        priceBase = stream.getPrice_base();
        synchronized (TimeSharingChart.this) {
            YXLog.d("TimeSharingChart", "real run addData size = " + stream.getDataOfDays());
            if (dataSet != null) {
                dataSet.fillFiveDayData(stream);
            }
            recalcRange();
        }
        emitter.onSuccess(true);
    }

    /**
     * Draws a coloured label above point (x, y), joined to it by a dashed stem. The label reads T
     * when the node has both bought and sold entries, S for sold only and B for bought only. It
     * returns early when markers are hidden or the node carries no order content.
     */
    private void drawOrderMarker(Canvas canvas, TimeSharingCrossNode node, float x, float y) {
        if (dataSet.nodes.length == 0 || node.order == null || node.order.getOrderEvent() == null || node.order.getOrderEvent().getContent() == null
                || !orderVisible) {
            return;
        }
        String text = "";
        QuoteEventsResponse.ContentBean content = node.order.getOrderEvent().getContent();
        List<QuoteEventsResponse.OrderBean> buy = content.getBoughtBeans();
        List<QuoteEventsResponse.OrderBean> sell = content.getSoldBeans();
        if ((buy == null || buy.isEmpty()) && (sell == null || sell.isEmpty())) {
            return;
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);

        if (sell != null && !sell.isEmpty()) {
            if (buy != null && !buy.isEmpty()) {
                paint.setColor(ChartStyles.getOrderDoubleColor());
                text = "T";
            } else {
                paint.setColor(ChartStyles.getOrderSellColor());
                text = "S";
            }
        } else {
            paint.setColor(ChartStyles.getOrderBuyColor());
            text = "B";
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The box is centred on x and ends stemLength above y. For example, with y = 200, a 7 px
        // stem and a 10 px offset, the box runs from 183 to 193.
        labelRect.left = (int) (x - labelWidth / 2);
        labelRect.bottom = (int) (y - stemLength);
        labelRect.top = (int) (labelRect.bottom - labelOffset);
        labelRect.right = (int) (labelRect.left + labelWidth);
        canvas.drawRoundRect(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom, cornerRadius,
                cornerRadius, paint);

        paint.setPathEffect(ChartStyles.getOrderDashPathEffect());
        canvas.drawLine(x, y, x, y - stemLength, paint);

        paint.setPathEffect(null);
        paint.setColor(Color.WHITE);
        paint.setTextSize(UIUtil.sp2px(8));
        // Shrinks the text rect by 2 px at the bottom before the letter is drawn top-aligned
        // inside it.
        labelRect.bottom = labelRect.bottom - 2;
        ChartStyles.drawText(canvas, paint, text, labelRect, Gravity.TOP);
    }

    /**
     * Keeps the label of the latest marked node inside the chart. When that label would reach
     * above bounds.top, scale is reduced so the whole value span fits into the height minus the
     * overflow. A smaller scale pulls every point towards bounds.bottom in valueToY.
     */
    private void updateOrderScale() {
        if (latestNode == null || dataSet.nodes.length == 0) {
            return;
        }
        if (latestNode.order == null || latestNode.order.getOrderEvent() == null || latestNode.order.getOrderEvent().getContent() == null
                || !orderVisible) {
            return;
        }
        QuoteEventsResponse.ContentBean content = latestNode.order.getOrderEvent().getContent();
        List<QuoteEventsResponse.OrderBean> buy = content.getBoughtBeans();
        List<QuoteEventsResponse.OrderBean> sell = content.getSoldBeans();
        if ((buy == null || buy.isEmpty()) && (sell == null || sell.isEmpty())) {
            return;
        }
        float labelTop = getCloseY(latestNode) - labelOffset - stemLength;
        int outlierDistance = (int) (labelTop - bounds.top);
        if (outlierDistance < 0) {
            // Example: with bounds from 0 to 300, a close Y of 10 and 17 px of label headroom,
            // labelTop is -7, so scale becomes 293 divided by the span.
            scale = (bounds.height() + outlierDistance) / (maxValue - minValue);
        }
    }

    public Single requestOrderData(QuoteEventsResponse response) {
        return Single.create(new SingleOnSubscribe() {
            @Override
            public void subscribe(@NonNull SingleEmitter emitter) throws Throwable {
                TimeSharingChart.this.addOrderData(response, emitter);
            }
        }).subscribeOn(Schedulers.from(SingleManager.getThreadPool().getComputeSingleExecutor()));
    }

    /**
     * Applies order events to the nodes. recalcRange then picks latestNode again, which
     * updateOrderScale uses for marker headroom.
     */
    private void addOrderData(QuoteEventsResponse response, SingleEmitter emitter) {
        if (response == null || response.getListBeans() == null || response.getListBeans().isEmpty()) {
            emitter.onSuccess(false);
            return;
        }
        YXLog.d("TimeSharingChart", "addOrderData size = " + response.getListBeans().size());
        synchronized (TimeSharingChart.this) {
            YXLog.d("TimeSharingChart", "real run addOrderData size = " + response.getListBeans().size());
            if (dataSet != null) {
                dataSet.applyOrderData(response);
            }
            recalcRange();
        }
        emitter.onSuccess(true);
    }

    protected TimeSharingDataSet createDataSet(Stock stock) {
        return new TimeSharingDataSet(stock, chartType);
    }

    /**
     * 获取数据集合
     */
    public TimeSharingDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Only a different Stock reference resets the price precision and builds a new data set;
     * passing the same instance keeps the loaded data.
     */
    public void setStock(Stock stock) {
        if (this.stock != stock) {
            this.stock = stock;
            this.priceBase = TimeSharingChartUtils.getPriceBaseWithStock(this.stock);
            this.dataSet = createDataSet(stock);
        }
    }

    public void setOrderVisible(boolean orderVisible) {
        if (this.orderVisible != orderVisible) {
            this.orderVisible = orderVisible;
        }
    }

    public void setPriceLineVisible(boolean priceLineVisible) {
        if (this.priceLineVisible != priceLineVisible) {
            this.priceLineVisible = priceLineVisible;
        }
    }

    public void setAvgLineEnabled(boolean avgEnable) {
        this.avgLineEnabled = avgEnable;
    }


    /**
     * 更新尺寸
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        chartWidth = bounds.width();
        // n columns span n-1 gaps, so 241 columns over 480 px give 2 px per point.
        this.unitWidth = chartWidth / (dataSet.getColumnCount(chartType) - 1);
        recalcRange();
    }

    /**
     * 获取当前图表范围内的点数
     */
    public int getPointCount() {
        return dataSet.getColumnCount(chartType);
    }

    /**
     * True once recalcRange has finished with loaded data, or at once when the data set holds a
     * single page.
     */
    public boolean isDataReady() {
        return dataSet.nodes.length == 1 || boundsValid;
    }

    /**
     * 获取图表宽度
     */
    public float getChartWidth() {
        return chartWidth;
    }

    /**
     * Widens, never narrows, the current range so it includes the external offsets computed by
     * updateInitialRange. It returns unchanged when that call reports nothing new or the offsets
     * already fit. Otherwise it recomputes scale and marker headroom and posts a redraw, which
     * postInvalidate allows from any thread.
     */
    public synchronized void updateRange(double min, double max) {
        boolean dataChange = updateInitialRange(min, max);
        if (!dataChange || (dataMaxOffset <= maxValue && dataMinOffset >= minValue)) {
            return;
        }
        if (dataMaxOffset > maxValue) {
            maxValue = dataMaxOffset;
        }
        if (dataMinOffset < minValue) {
            minValue = dataMinOffset;
        }
        // Same collapse guard as in recalcRange.
        if (maxValue - minValue < 1e-5) {
            maxValue = Math.pow(10, -(priceBase)) * 2;
            minValue = -maxValue;
        }
        scale = bounds.height() / (maxValue - minValue);
        updateOrderScale();
        view.postInvalidate();
    }

    /**
     * 设置显示模式（1 为百分比）
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 计算范围
     */
    protected synchronized void recalcRange() {
        // Cleared first, so an unloaded data set leaves a zero range and zero scale, which makes
        // valueToY return bounds.bottom for every value.
        maxValue = 0;
        minValue = 0;
        scale = 0;
        if (dataSet == null || dataSet.nodes == null || !dataSet.loaded) {
            return;
        }
        Double firstPrice = null;
        Double min = null;
        Double max = null;
        if (initialMin != 0) {
            max = initialMin;
        }
        if (initialMax != 0) {
            min = initialMax;
        }
        latestNode = null;
        //判定均线是否参与范围计算
        boolean avgAvailable = TimeSharingChartUtils.isAvgLineAvailable(stock);
        for (TimeSharingCrossNode[] datas : dataSet.nodes) {
            for (TimeSharingCrossNode node : datas) {
                if (node == null) {
                    continue;
                }
                if (firstPrice == null) {
                    firstPrice = node.first;
                    if (ChartStyles.doubleEqualsZero(firstPrice)) {
                        firstPrice = node.close;
                    }
                }
                // Because of >=, ties go to the later node, so among equal closes the last marked
                // node wins.
                if (node.order != null && (latestNode == null || Double.compare(node.close, latestNode.close) >= 0)) {
                    latestNode = node;
                }
                if (max == null) {
                    max = node.close;
                } else {
                    max = Math.max(node.close, max);
                }
                if (min == null) {
                    min = node.close;
                } else {
                    min = Math.min(node.close, min);
                }
                // The average counts only when the stock supports an average line, which keeps a
                // drawn average line inside the computed span.
                if (avgAvailable) {
                    max = Math.max(node.avg, max);
                    min = Math.min(node.avg, min);

                }
            }
        }
        //用第一个点重置basePrice
        if (firstPrice != null) {
            this.basePrice = firstPrice;
        }

        if (max != null && min != null) {
            if (isPercentMode()) {
                maxValue = Math.max(Math.abs(max - this.basePrice), Math.abs(min - this.basePrice));
                minValue = -maxValue;
            } else {
                maxValue = max - this.basePrice;
                minValue = min - this.basePrice;
            }
        }
        // A span under 1e-5 would make scale huge or infinite, so it is replaced by plus or minus
        // two units of the last price digit: with priceBase 2 the range becomes -0.02 to 0.02.
        if (maxValue - minValue < 1e-5) {
            maxValue = Math.pow(10, -(priceBase)) * 2;
            minValue = -maxValue;
        }
        scale = bounds.height() / (maxValue - minValue);
        boundsValid = true;
        // Runs after scale is set, so the headroom check uses the freshly computed mapping.
        updateOrderScale();
    }

    /**
     * 绘制所有的曲线
     */
    protected void drawLines(Canvas canvas) {
        // The base chart draws only the first page, at the fixed unitWidth.
        if (dataSet != null && dataSet.nodes != null) {
            drawSeriesAtUnitWidth(canvas, dataSet.nodes[0], bounds.left, 2.5f, UIUtil.dip2px(1));
        }
    }

    /**
     * drawSeries 分时折线(含阴影,价格线,均价线)
     */
    protected void drawSeries(Canvas canvas, TimeSharingCrossNode[] nodes, float offsetX, float lineWidth, float strokeWidth, float hisUnitWidth) {
        if (nodes == null || hisUnitWidth == 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(null);
        //当前点的X坐标
        float cX = offsetX;
        float lastX = cX;
        //已绘制的节点数
        int nodeCount = 0;
        TimeSharingCrossNode lastNode = null;
        Path linePath = null;
        Path shadowPath = null;
        Path avgPath = null;
        for (int i = 0; i < nodes.length; i++) {
            TimeSharingCrossNode node = nodes[i];
            if (node == null) {
                // A null slot still moves X forward, so later points keep their time position and
                // the path joins across the gap.
                cX += hisUnitWidth;
                continue;
            }
            //绘制
            nodeCount++;
            drawOrderMarker(canvas, node, cX, getCloseY(node));
            if (linePath == null) {
                linePath = new Path();
                shadowPath = new Path();
                linePath.moveTo(cX, getCloseY(node));
                shadowPath.moveTo(cX, getCloseY(node));
            } else {
                linePath.lineTo(cX, getCloseY(node));
                shadowPath.lineTo(cX, getCloseY(node));
            }
            if (avgPath == null) {
                avgPath = new Path();
                avgPath.moveTo(cX, getAvgY(node));
            } else {
                avgPath.lineTo(cX, getAvgY(node));
            }
            lastX = cX;
            lastNode = node;
            cX += hisUnitWidth;
        }
        // A single point would give a zero-length path, so it is extended one unit to the right to
        // show a short flat segment.
        if (nodeCount == 1 && lastNode != null) {
            linePath.lineTo(lastX + hisUnitWidth, getCloseY(lastNode));
            shadowPath.lineTo(lastX + hisUnitWidth, getCloseY(lastNode));
            avgPath.lineTo(lastX + hisUnitWidth, getAvgY(lastNode));
        }

        TimeSharingCrossNode latest = dataSet.getLastNode();
        // Requiring offsetX to equal bounds.left limits the dash line to the first page, so a
        // multi-page chart draws it once across the full width.
        if (null != latest && offsetX == bounds.left && priceLineVisible) {
            paint.setColor(ChartStyles.getPriceDashLineColor());
            paint.setPathEffect(ChartStyles.getDashPathEffect());
            paint.setStrokeWidth(2.5f);
            float y = getCloseY(latest);
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
            paint.setPathEffect(null);
        }
        //最后一个点的时间早于收市时间时画圆点
        if (lastNode != null && dataSet.nodes.length == 1) {
            // The last four digits of the time value are parsed as a number, so a time ending in
            // 1425 gives 1425, and this is compared with a per-stock threshold below. The dot
            // appears only when the number is lower.
            String price = String.valueOf(lastNode.time);
            float y = getCloseY(lastNode);
            long timeFactor = 1600;
            if (stock.isStmStock() || stock.isGemStock()) {
                timeFactor = 1530;
            } else if (stock.isHSStock()) {
                timeFactor = 1500;
            } else if (stock.getGrey_flag() == 1) {
                timeFactor = 1830;
            } else if (stock.getGrey_flag() == 2) {
                timeFactor = 1630;
            } else {
                // Stocks not matched above pick the threshold by chartType, and unmatched types
                // keep 1600.
                switch (chartType) {
                    case 4:
                        timeFactor = 930;
                        break;
                    case 6:
                    case 71:
                        timeFactor = 1700;
                        break;
                    case 5:
                    case 7:
                        timeFactor = 2000;
                        break;
                }
            }
            if (Integer.parseInt(price.substring(price.length() - 4)) < timeFactor) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(TimeSharingChartUtils.getPriceLineColor());
                canvas.drawCircle(lastX, y, dotSize, paint);
            }
        }
        //阴影
        canvas.save();
        canvas.clipRect(bounds);
        if (shadowPath != null) {
            // Drops to the bottom edge at the last drawn X and returns to the start X, closing the
            // area under the line.
            shadowPath.lineTo(lastX, bounds.bottom);
            shadowPath.lineTo(offsetX, bounds.bottom);
            shadowPath.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineWidth);
            int[] colors = TimeSharingChartUtils.getPriceLineShadowColors();
            if (colors != null) {
                // Vertical gradient running from bounds.bottom up to bounds.top.
                LinearGradient gradient = new LinearGradient(0, bounds.bottom, 0, bounds.top, colors, null,
                        Shader.TileMode.MIRROR);
                paint.setShader(gradient);
            } else {
                paint.setColor(TimeSharingChartUtils.getPriceLineShadowColor());
            }
            canvas.drawPath(shadowPath, paint);
        }
        paint.setShader(null);
        //价格线
        if (linePath != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(TimeSharingChartUtils.getPriceLineColor());
            canvas.drawPath(linePath, paint);
        }

        //均线
        if (avgLineEnabled && TimeSharingChartUtils.isAvgLineAvailable(stock) && avgPath != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(TimeSharingChartUtils.getAvgLineColor());
            canvas.drawPath(avgPath, paint);
        }

        canvas.restore();
    }

    /**
     * 根据指定宽度进行绘图
     */
    protected void drawSeriesAtUnitWidth(Canvas canvas, TimeSharingCrossNode[] nodes, float offsetX, float lineWidth,
                                         float strokeWidth) {
        drawSeries(canvas, nodes, offsetX, lineWidth, strokeWidth, unitWidth);
    }

    /**
     * 获取相邻点之间的宽度
     */
    public float getUnitWidth() {
        return unitWidth;
    }

    /**
     * The base chart uses one spacing for every page; the five-day chart overrides this per page.
     */
    public float getUnitWidthAt(int index) {
        return getUnitWidth();
    }

    /*----------坐标索引数据----------*/

    /**
     * 触摸点X值对应的索引
     */
    public int getIndexAtX(float x) {
        // Maps a touch X to a page index by chart-width slices. A point less than 0.1 px past a
        // slice boundary belongs to the previous page, and the result is clamped to the existing
        // pages. Example: with left 0 and chartWidth 100, x 250 gives 2 and x 200.05 gives 1.
        int index = (int) ((x - bounds.left) / chartWidth);
        if (x - bounds.left - index * chartWidth < 0.1) {
            index--;
        }
        if (index >= dataSet.nodes.length) {
            index = dataSet.nodes.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    /*----------大小和坐标系换算----------*/

    /**
     * 触摸点 Y轴坐标数值
     */
    public double getValueAtY(float y) {
        // Distance from the bottom, clamped to the range 0 to height, so touches outside the chart
        // read as the range ends.
        float top = bounds.bottom - y;
        if (top > bounds.height()) {
            top = bounds.height();
        } else if (top < 0) {
            top = 0;
        }
        return getPriceAt(top, bounds.height());
    }

    /**
     * 触摸点 Y轴坐标对应的涨跌幅
     */
    public double getPercentAtY(float y) {
        float top = bounds.bottom - y;
        if (top > bounds.height()) {
            top = bounds.height();
        } else if (top < 0) {
            top = 0;
        }
        // Percent change relative to basePrice: an offset of 0.2 over a base of 10 gives 2.0.
        return getValueAt(top, bounds.height()) / getBasePrice() * 100;
    }

    /**
     * 基准价对应的Y坐标
     */
    public float getBasePriceY() {
        return valueToY(getBasePrice());
    }

    /**
     * 价格转换为Y坐标
     */
    public float valueToY(double value) {
        // minValue maps to bounds.bottom, and higher values rise by scale pixels per unit.
        // Example: bottom 300, scale 100, base 10, minValue -0.5 and price 10.5 give 300 - 100 *
        // 1.0 = 200.
        return (float) (bounds.bottom - scale * (value - basePrice - minValue));
    }

    /**
     * 坐标点 Y轴坐标到数值
     */
    public double getValueAt(float offset, float chartHeight) {
        if (chartHeight == 0) {
            return 0;
        }
        // Linear interpolation between the range ends: offset 75 of height 300 over -0.8 to 0.8
        // gives -0.4.
        return getMinValue() + (getMaxValue() - getMinValue()) * offset / chartHeight;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * 坐标点 Y轴坐标到数值
     */
    public double getPriceAt(float offset, float chartHeight) {
        if (chartHeight == 0) {
            return 0;
        }
        return getBasePrice() + getValueAt(offset, chartHeight);
    }

    public double getMaxPrice() {
        return getBasePrice() + getMaxValue();
    }

    public double getMinPrice() {
        return getBasePrice() + getMinValue();
    }

    public double getBasePrice() {
        return basePrice;
    }

    public boolean isPercentMode() {
        return mode == 1;
    }

    /**
     * Returns a fixed 0.00% when basePrice is zero; otherwise it gives the interpolated offset as
     * a percentage of basePrice with two decimals.
     */
    public String formatPercent(float offset, float chartHeight) {
        if (getBasePrice() == 0) {
            return "0.00%";
        }
        return ChartStyles.reBuildNum(2, getValueAt(offset, chartHeight) / getBasePrice() * 100) + "%";
    }

    /**
     * For ordinary chart types, stores the external range and turns it into offsets from
     * basePrice, symmetric in percent mode. It returns true only when data is ready and both
     * bounds are non-zero. For types 4, 5, 6, 7 and 71 it ignores the arguments and copies the
     * current range into the offsets. When they differ, it also refreshes scale and posts a
     * redraw. It always returns false for these types, so updateRange stops after the call.
     */
    public boolean updateInitialRange(double min, double max) {
        if (chartType != 4 && chartType != 5
                && chartType != 6 && chartType != 7
                && chartType != 71) {
            initialMin = min;
            initialMax = max;
            if (!isDataReady() || initialMin == 0 || initialMax == 0) {
                return false;
            }
            if (isPercentMode()) {
                dataMaxOffset = Math.max(Math.abs(initialMin - basePrice), Math.abs(initialMax - basePrice));
                dataMinOffset = -dataMaxOffset;
            } else {
                dataMaxOffset = initialMin - basePrice;
                dataMinOffset = initialMax - basePrice;
            }
            return true;

        } else {
            if ((isDataReady() && dataMaxOffset != maxValue) || dataMinOffset != minValue) {
                dataMaxOffset = maxValue;
                dataMinOffset = minValue;
                if (maxValue - minValue < 1e-5) {
                    maxValue = Math.pow(10, -(priceBase)) * 2;
                    minValue = -maxValue;
                }
                scale = bounds.height() / (maxValue - minValue);
                updateOrderScale();
                view.postInvalidate();
            }
            return false;
        }
    }

    /**
     * Skips drawing until bounds has a non-zero right edge and the data set is loaded. Path
     * building runs under the instance lock, so filling on the compute thread cannot interleave
     * with it.
     */
    public void onDraw(Canvas canvas, int canvasWidth, int canvasheight, final float canvasDensity) {
        ChartStyles.logOut("TimeSharingChart", "TimeSharingChart onDraw start");
        //图表位置是否同步
        if (bounds.right == 0) {
            return;
        }

        //判断是否有数据
        synchronized (this) {
            if (dataSet == null || !dataSet.loaded) {
                return;
            }
            //折线绘制
            drawLines(canvas);
        }
        ChartStyles.logOut("TimeSharingChart", "TimeSharingChart onDraw end");
    }


}
