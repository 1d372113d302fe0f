/*
 * A custom Android view that draws a small intraday time-sharing chart: a border, a grid, a dashed
 * line at the break between trading sessions, a time axis with three labels, and max, min and
 * base-price tags. The price line itself is drawn by a TimeSharingChart. `setStock` picks the
 * stock. `updateQuote` stores the previous close, high and low and passes the range to the chart.
 * `addData` creates the chart if needed and feeds it a stream, then schedules a redraw when the
 * chart reports a change. `onSizeChanged` sets the chart's bounds.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingChartUtils
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.stream.TimeSharingStream

import app.chart.timesharing.TimeSharingChart

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate

class TraditionalTimeShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var stock: Stock? = null
    private var tsChart: TimeSharingChart? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Indexed as [session][0 = start, 1 = end], with each time decoded in `onDraw` as an HHmm
     * number.
     */
    private val timeSelection = TimeSharingChartUtils.tradeTimeSelection
    /**
     * Used as the denominator that turns a count of minutes from the session start into an x
     * position across the full width.
     */
    private val nodeCounts = TimeSharingChartUtils.getTradeTimeNodeCount(timeSelection)
    /**
     * The price base read from each incoming stream; it sets how `reBuildNum` formats the max, min
     * and base prices.
     */
    private var priceBase = 2
    private val tsChartRect = Rect()
    private val textRect = Rect()
    /**
     * An 8-on, 8-off dash pattern, shared by the session-break line and the base-price line.
     */
    private val dashPathEffect = DashPathEffect(floatArrayOf(8f, 8f, 8f, 8f), 0f)
    private val mediumFont: Typeface = ResourceUtil.getFontFromTop(R.font.roboto_medium)
    private val regularFont: Typeface = ResourceUtil.getFontFromTop(R.font.roboto_regular)

    /**
     * These three are 0.0 until `updateQuote` supplies nonzero values, and `clear` resets them to
     * 0.0.
     */
    private var highestPrice: Double = 0.0
    private var lowestPrice: Double = 0.0
    private var pClosePrice: Double = 0.0

    init {
        TimeSharingChartUtils.init(context)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The chart area runs from 5dp below the top to 25dp above the bottom, leaving the bottom
     * strip for the time axis; for a height of 200dp it spans 5dp to 175dp.
     */
    private fun initRect() {
        tsChartRect.top = DensityUtils.dp(5f)
        tsChartRect.bottom = height - DensityUtils.dp(25f)
        tsChartRect.left = 0
        tsChartRect.right = width
        tsChart?.setBounds(tsChartRect)
        YXLog.d("TraditionalTimeShareView", tsChartRect.toShortString())
    }

    /**
     * Without a stock no chart is built. The new chart is seeded with the close, high and low held
     * at that moment.
     */
    private fun rebuildChart() {
        val currentStock = stock ?: return
        tsChart = TimeSharingChart(this, currentStock, 0, tsChartRect, pClosePrice, highestPrice, lowestPrice, false)
    }

    /**
     * If no stock is set, `rebuildChart` builds nothing, `tsChart` stays null and the stream is
     * dropped. Only `true` emissions trigger a redraw; `postInvalidate` can be called off the UI
     * thread. Errors are only logged.
     */
    fun addData(tsStream: TimeSharingStream) {
        priceBase = tsStream.price_base
        if (tsChart == null) {
            rebuildChart()
        }
        tsChart?.requestTimeSharingData(tsStream)
            ?.filter(Predicate<Boolean> { it })
            ?.subscribe(Consumer { postInvalidate() }, Consumer { YXLog.e("TraditionalTimeShareView", it) })
    }

    /**
     * The redraw is posted, so it runs after the prices below are zeroed and draws with no chart.
     */
    fun clear() {
        tsChart = null
        postInvalidate()
        highestPrice = 0.0
        lowestPrice = 0.0
        pClosePrice = 0.0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.strokeWidth = DensityUtils.dp(0.5f).toFloat()
        paint.color = ResourceUtil.getColorFromTop(R.color.color_stroke_traditional)
        paint.style = Paint.Style.STROKE
        paint.pathEffect = null
        canvas.drawRect(0f, DensityUtils.dp(1f).toFloat(), (width - DensityUtils.dp(1f)).toFloat(), (height - DensityUtils.dp(1f)).toFloat(), paint)

        // There are five equal bands between 5dp and height minus 25dp, matching the chart rect.
        // For a height of 230dp, each band is 40dp and the four lines fall at 45, 85, 125 and
        // 165dp.
        val bandHeight = (height - DensityUtils.dp(30f)) / 5f
        var y = DensityUtils.dp(5f).toFloat()
        val gridStartX = DensityUtils.dp(2f).toFloat()
        val gridEndX = (width - DensityUtils.dp(2f)).toFloat()

        paint.color = ResourceUtil.getColorFromTop(R.color.color_stroke_traditional)
        for (i in 0 until 4) {
            y += bandHeight
            canvas.drawLine(gridStartX, y, gridEndX, y, paint)
        }

        // Converts HHmm to minutes since midnight: 930 becomes 9*60+30 = 570 and 1130 becomes 690.
        // That gives mm = 121 minute nodes in the first session, endpoints included, and the break
        // sits at width*121/nodeCounts.
        val ms = (timeSelection[0][0] / 100 * 60 + timeSelection[0][0] % 100).toFloat()
        val me = (timeSelection[0][1] / 100 * 60 + timeSelection[0][1] % 100).toFloat()
        val mm = me - ms + 1
        val midx = width * mm / nodeCounts

        paint.pathEffect = dashPathEffect
        canvas.drawLine(
            midx,
            DensityUtils.dp(3f).toFloat(),
            midx,
            (height - DensityUtils.dp(25f)).toFloat(),
            paint
        )
        paint.pathEffect = null

        // Drawn after the grid and the session line, so the price line sits on top of them.
        tsChart?.onDraw(canvas, 0, -1, -1f)

        val axisStartX = DensityUtils.dp(2f).toFloat()
        // The axis line sits at height minus 20dp. The ticks below span from the chart bottom
        // (height minus 25dp) down to this line.
        val axisY = (height - DensityUtils.dp(20f)).toFloat()
        val axisEndX = (width - DensityUtils.dp(2f)).toFloat()
        paint.color = ResourceUtil.getColorFromTop(R.color.dark_second_text_color)
        canvas.drawLine(axisStartX, axisY, axisEndX, axisY, paint)

        // Ticks are drawn 1dp wide in the axis colour. FILL_AND_STROKE also makes the price-tag
        // rectangles below filled.
        paint.strokeWidth = DensityUtils.dp(1f).toFloat()
        paint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawLine(
            DensityUtils.dp(5f).toFloat(),
            (height - DensityUtils.dp(25f)).toFloat(),
            DensityUtils.dp(5f).toFloat(),
            (height - DensityUtils.dp(20f)).toFloat(),
            paint
        )

        textPaint.typeface = regularFont
        textPaint.color = ResourceUtil.getColorFromTop(R.color.dark_second_text_color)
        textPaint.textSize = DensityUtils.sp(6f).toFloat()
        // The first session's start is left-aligned near the left edge, its end is centred on the
        // break, and the last session's end is right-aligned at 5dp from the right edge.
        canvas.drawText(
            TimeSharingChartUtils.getTimeHHmmStr(timeSelection[0][0]),
            DensityUtils.dp(4f).toFloat(),
            (height - DensityUtils.dp(10f)).toFloat(),
            textPaint.apply { textAlign = Paint.Align.LEFT }
        )

        // This is the same x as `midx`, so the tick and the centred label line up with the dashed
        // session line.
        canvas.drawLine(
            mm * width / nodeCounts,
            (height - DensityUtils.dp(25f)).toFloat(),
            mm * width / nodeCounts,
            (height - DensityUtils.dp(20f)).toFloat(),
            paint
        )
        canvas.drawText(
            TimeSharingChartUtils.getTimeHHmmStr(timeSelection[0][1]),
            (mm * width / nodeCounts).toFloat(),
            (height - DensityUtils.dp(10f)).toFloat(),
            textPaint.apply { textAlign = Paint.Align.CENTER }
        )

        canvas.drawLine(
            (width - DensityUtils.dp(5f)).toFloat(),
            (height - DensityUtils.dp(25f)).toFloat(),
            (width - DensityUtils.dp(5f)).toFloat(),
            (height - DensityUtils.dp(20f)).toFloat(),
            paint
        )
        canvas.drawText(
            TimeSharingChartUtils.getTimeHHmmStr(timeSelection[1][1]),
            (width - DensityUtils.dp(5f)).toFloat(),
            (height - DensityUtils.dp(10f)).toFloat(),
            textPaint.apply { textAlign = Paint.Align.RIGHT }
        )

        // The price tags appear only once a chart exists. Each tag is a filled box from x=0, 15dp
        // tall and 10dp wider than the text. Its left edge then moves to 5dp, so the text gets 5dp
        // of left padding.
        tsChart?.let { chart ->
            textPaint.color = Color.WHITE
            textPaint.textAlign = Paint.Align.LEFT
            textPaint.textSize = DensityUtils.sp(10f).toFloat()
            textPaint.typeface = mediumFont
            val maxPriceStr = ChartStyles.reBuildNum(priceBase, chart.maxPrice)
            val maxw = ChartStyles.getTextWidth(maxPriceStr, textPaint)
            textRect.left = 0
            textRect.top = DensityUtils.dp(5f)
            textRect.bottom = textRect.top + DensityUtils.dp(15f)
            textRect.right = textRect.left + maxw + DensityUtils.dp(10f)

            paint.color = ResourceUtil.getColorFromTop(R.color.colorPrimary)
            canvas.drawRect(textRect, paint)
            textRect.left = DensityUtils.dp(5f)
            ChartStyles.drawText(canvas, textPaint, maxPriceStr, textRect, Gravity.CENTER_VERTICAL)

            val minPriceStr = ChartStyles.reBuildNum(priceBase, chart.minPrice)
            val minw = ChartStyles.getTextWidth(minPriceStr, textPaint)
            textRect.left = 0
            // The min tag is anchored to the bottom of the chart area, mirroring the max tag at
            // the top.
            textRect.bottom = height - DensityUtils.dp(25f)
            textRect.top = textRect.bottom - DensityUtils.dp(15f)
            textRect.right = textRect.left + minw + DensityUtils.dp(10f)
            paint.color = ResourceUtil.getColorFromTop(R.color.colorPrimary)
            canvas.drawRect(textRect, paint)
            textRect.left = DensityUtils.dp(5f)
            ChartStyles.drawText(canvas, textPaint, minPriceStr, textRect, Gravity.CENTER_VERTICAL)

            val basePriceY = chart.basePriceY
            // The base-price line is drawn only when its y falls strictly inside the chart area;
            // at or beyond either edge it is skipped.
            if (basePriceY > DensityUtils.dp(5f) && basePriceY < height - DensityUtils.dp(25f)) {
                paint.color = ResourceUtil.getColorFromTop(R.color.color_dashline_traditional)
                paint.style = Paint.Style.STROKE
                paint.pathEffect = dashPathEffect
                val basePriceStr = ChartStyles.reBuildNum(priceBase, chart.basePrice)
                textPaint.textSize = DensityUtils.sp(8f).toFloat()
                textPaint.typeface = regularFont
                textPaint.textAlign = Paint.Align.RIGHT
                val basePriceWidth = ChartStyles.getTextWidth(basePriceStr, textPaint)
                // The dash stops 10dp plus the label width short of the right edge, leaving room
                // for the label.
                val dashEndX = (width - DensityUtils.dp(10f) - basePriceWidth).toFloat()
                canvas.drawLine(0f, basePriceY, dashEndX, basePriceY, paint)

                textPaint.textAlign = Paint.Align.LEFT
                textRect.left = dashEndX.toInt()
                textRect.right = width
                // The label box is 10dp tall, starting 5dp above the base-price line.
                textRect.top = basePriceY.toInt() - DensityUtils.dp(5f)
                textRect.bottom = textRect.top + DensityUtils.dp(10f)
                textPaint.color = ResourceUtil.getColorFromTop(R.color.color_dashline_traditional)
                ChartStyles.drawText(canvas, textPaint, basePriceStr, textRect, Gravity.TOP)
            }
        }
    }

    /**
     * Runs on first layout and on every resize, so the chart's bounds follow the view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initRect()
    }

    fun setStock(stock: Stock?) {
        // Switching to a stock with another id clears and rebuilds; moving to null clears the
        // chart; moving from null, or to the same id, only replaces the reference.
        if (this.stock === stock) return
        // `clear` zeroes the prices first, so the rebuilt chart starts with a zero range until the
        // next `updateQuote`.
        if (this.stock != null && stock != null && !this.stock!!.equalsId(stock)) {
            this.stock = stock
            clear()
            rebuildChart()
        } else {
            this.stock = stock
            if (stock == null) clear()
        }
    }

    /**
     * A zero previous close counts as having no quote and resets high and low. Otherwise a zero
     * high or low keeps the earlier value: with high 12.5 stored, an update with high 0 leaves
     * 12.5.
     */
    fun updateQuote(info: QuoteInfo?) {
        val data = info?.quote_data
        if (data != null) {
            pClosePrice = data.pclose
            if (!ChartStyles.doubleEqualsZero(pClosePrice)) {
                if (!ChartStyles.doubleEqualsZero(data.high)) {
                    highestPrice = data.high
                }
                if (!ChartStyles.doubleEqualsZero(data.low)) {
                    lowestPrice = data.low
                }
            } else {
                highestPrice = 0.0
                lowestPrice = 0.0
            }
        } else {
            pClosePrice = 0.0
            highestPrice = 0.0
            lowestPrice = 0.0
        }
        // With no chart yet, these values are used when `rebuildChart` next builds one.
        tsChart?.updateRange(highestPrice, lowestPrice)
    }
}
