/*
 * Draws a single indicator line for K-line data as a chart panel, taking its values from an
 * IndicatorSeries built from the point list. computeRange scans the visible index range for the
 * minimum and maximum and derives scale from the panel height, writing into fields inherited from
 * IndicatorChart. draw steps through the same source indices, extends one path point by point and
 * paints it clipped to dispRect. getTopTextItems supplies a title plus the formatted value at the
 * selected index.
 */
package zenrotro

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint
import com.fentalor.stock.utils.ResourceUtil
import com.yx.quote.domainmodel.model.Stock
import hnh.IndicatorSeries
import hnh.IndicatorSource
import collection.CollectionUtils

class TechLineChart : IndicatorChart {
    /**
     * Built once from the list given to the constructor.
     */
    private val indicatorSeries: IndicatorSeries

    constructor(
        stock: Stock,
        list: MutableList<KLinePoint>,
        dispRect: Rect,
        topTextRect: Rect,
        viewWidth: Int,
        viewHeight: Int,
        topOffset: Int
    ) : super(
        stock,
        list,
        dispRect,
        topTextRect,
        viewWidth,
        viewHeight,
        topOffset
    ) {
        indicatorSeries = IndicatorSeries(list)
    }

    override fun draw(
        canvas: Canvas?,
        drawIndex: Int,
        drawSrcStart: Int,
        drawSrcEnd: Int,
        nWidthPerPointALL: Int,
        nHSpacerALL: Int,
        multY: Int,
        offY: Int
    ) {
        super.draw(
            canvas,
            drawIndex,
            drawSrcStart,
            drawSrcEnd,
            nWidthPerPointALL,
            nHSpacerALL,
            multY,
            offY
        )
        // Saving and clipping keeps the line inside dispRect; restore at the end undoes the clip
        // for later drawing.
        canvas?.save()
        canvas?.clipRect(dispRect)
        // Each point takes its slot width plus the spacer; e.g. left 10, drawIndex 0, width 6,
        // spacer 2 gives centres 13, 21, 29.
        var nX = dispRect.left + drawIndex
        val nY: Float = dispRect.bottom.toFloat()
        // A one-slot array lets fillPath keep extending the same path across iterations.
        val paths: Array<Path?> = arrayOfNulls(1)
        var i = drawSrcStart
        while (i <= drawSrcEnd) {
            val fX = nX + nWidthPerPointALL / 2.0f
            fillPath(
                paths,
                0,
                CollectionUtils.toValueArray(indicatorSeries.getValues()),
                i,
                fX,
                nY
            )
            nX += nWidthPerPointALL + nHSpacerALL
            i++
        }
        drawPaths(canvas, paths)
        canvas?.restore()
    }

    override fun getTopTextItems(mode: Int, nSrcIndex: Int, nSrcIndex2: Int): Array<TopTextItem?> {
        val items = arrayListOf<TopTextItem?>()
        items.add(
            TopTextItem(
                ResourceUtil.getStringFromTop(
                    R.string.iv_tech
                ), ChartStyles.getTextColorTitle()
            )
        )
        items.add(
            TopTextItem(
                ResourceUtil.formatStringFromTop(
                    R.string.iv_tech_data,
                    ChartStyles.reBuildNum(stock, indicatorSeries.getValues()[nSrcIndex].toDouble())
                ), ChartStyles.getLineColor(
                    0
                )
            )
        )
        return items.toTypedArray()
    }

    override fun computeRange(begin: Int, end: Int) {
        startIndex = begin
        endIndex = end
        // begin must be a valid index and end is inclusive, so end must also be inside the series.
        maxValue = indicatorSeries.getValues()[begin].toDouble()
        minValue = indicatorSeries.getValues()[begin].toDouble()
        var i = begin + 1
        while (i <= end) {
            val dMaxTempValue = indicatorSeries.getValues()[i].toDouble()
            maxValue = maxOf(maxValue, dMaxTempValue)
            minValue = minOf(minValue, dMaxTempValue)
            i++
        }
        // For a flat range scale keeps its previous value; e.g. height 200, max 12 and min 8 give
        // 50 pixels per unit.
        if (maxValue - minValue != 0.0) scale = (dispRect.height() / (maxValue - minValue))
    }

    override fun getIndicatorSource(): IndicatorSource {
        return indicatorSeries
    }
}
