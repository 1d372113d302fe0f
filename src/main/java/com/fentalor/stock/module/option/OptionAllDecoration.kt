/*
 * Draws the row separators of an option chain list backed by a sorted list, and marks where the
 * underlying's current price falls among the rows' prices. getItemOffsets reserves the space: a
 * thin gap under each row, or a taller band at the price boundary. onDraw paints into exactly that
 * space, so both rely on isPriceBoundary to pick the same row. The price is read from quoteInfo on
 * each check, so the band only moves on the next layout and draw pass after quoteInfo changes. The
 * band also carries the formatted current price, centred.
 */
package com.fentalor.stock.module.option

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.base.BaseApplication
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.QuoteInfo

import optionchain.OptionChainRow

import app.lorrerel.QuoteTextHelper

class OptionAllDecoration(
    private val dataList: SortedList<OptionChainRow>
) : RecyclerView.ItemDecoration() {
    /**
     * Source of the current price used for the boundary and of the label text drawn in the band.
     * While it is null or has no quote data, the price counts as 0.0.
     */
    var quoteInfo: QuoteInfo? = null
    private val childBounds = Rect()
    private val dividerColor: Int
    private val highlightColor: Int
    private val dividerHeight = UIUtil.dip2px(1f)
    private val headerHeight = UIUtil.dip2px(20f)
    /**
     * Its color is overwritten before each rectangle in onDraw, so the color set in init never
     * reaches the screen.
     */
    private val dividerPaint = Paint()
    private val labelPaint = TextPaint()
    private var bottomOnly = false

    init {
        dividerColor = ResourceUtil.getColorFromTop(R.color.dividerColor)
        highlightColor = ResourceUtil.getColorFromTop(R.color.dark_fourth_text_color)
        dividerPaint.color = ResourceUtil.getColorFromTop(R.color.popupBackground)
        labelPaint.color = ResourceUtil.getColorFromTop(R.color.white)
        labelPaint.textSize = UIUtil.sp2px(10f).toFloat()
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.setTypeface(
            ResourcesCompat.getFont(
                BaseApplication.get(),
                R.font.roboto_medium
            )
        )
    }

    // True for the row after which the current price line is drawn
    private fun isPriceBoundary(position: Int): Boolean {
        // The checks treat the rows as ordered by rising price. Out-of-range positions, such as -1
        // for a view with no adapter position, are never a boundary.
        if (position < 0 || position >= dataList.size()) return false
        // The price is below the first row, so the band goes above row 0. For example, rows 10,
        // 12, 14 with price 9 return true here.
        if (position == 0 && dataList.get(position).nowPrice > currentPrice) return true
        if (position == dataList.size() - 1 && dataList.get(position).nowPrice < currentPrice) return true
        val prevPrice = dataList.get(position).nowPrice
        // For the last row, currentPrice + 1 makes the second test pass, so a last row priced
        // exactly at the current price is also a boundary.
        val nextPrice = if (position >= dataList.size() - 1) currentPrice + 1 else dataList.get(position + 1).nowPrice
        // Equality counts on the lower side. With rows 10, 12, 14, a price of 12.5 gives true only
        // at position 1 (12 <= 12.5 < 14), and a price of 12 also picks position 1. In both cases
        // the band sits between 12 and 14.
        return prevPrice <= currentPrice && nextPrice > currentPrice
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val boundary = isPriceBoundary(position)
        if (position < 0 || position >= dataList.size()) return
        if (bottomOnly) {
            outRect.bottom = dividerHeight
        } else {
            // This is checked before boundary because row 0 also reports a boundary in this case.
            // Its band takes a top gap, and the row gets no bottom divider.
            if (position == 0 && dataList.get(position).nowPrice > currentPrice) {
                outRect.top = headerHeight
            } else if (boundary) {
                outRect.bottom = headerHeight
            } else {
                outRect.bottom = dividerHeight
            }
        }
    }

    val currentPrice: Double
        get() {
            return if (null == quoteInfo || null == quoteInfo!!.quote_data) 0.0 else quoteInfo!!.quote_data.now
        }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.onDraw(canvas, parent, state)
        canvas.save()
        val parentWidth = parent.width
        val count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            if (childPosition < 0 || childPosition >= dataList.size()) continue
            // The bounds include the offsets from getItemOffsets, so a reserved bottom gap ends at
            // childBounds.bottom and a top gap starts at childBounds.top.
            parent.getDecoratedBoundsWithMargins(child, childBounds)
            if (bottomOnly) {
                dividerPaint.color = dividerColor
                canvas.drawRect(
                    0f,
                    (childBounds.bottom - dividerHeight).toFloat(),
                    parentWidth.toFloat(),
                    childBounds.bottom.toFloat(),
                    dividerPaint
                )
            } else {
                // For row 0 under the price, the band fills the top gap from childBounds.top to
                // top + headerHeight. Every other row draws upward from its bottom edge.
                val bottom = if (childPosition == 0 && dataList.get(childPosition).nowPrice > currentPrice) childBounds.top + headerHeight else childBounds.bottom
                val boundary = isPriceBoundary(childPosition)
                val topResult = bottom - if (boundary) headerHeight else dividerHeight
                dividerPaint.color = if (boundary) highlightColor else dividerColor
                canvas.drawRect(
                    0f, topResult.toFloat(),
                    parentWidth.toFloat(), bottom.toFloat(),
                    dividerPaint
                )
                if (boundary) {
                    // This baseline centres the glyphs in the band: the band's centre minus half
                    // of fontMetrics top plus bottom. For example, a band from 100 to 160 px with
                    // top -30 and bottom 8 gives 130 + 15 - 4 = 141.
                    val textTop                    = (topResult + bottom) / 2f - labelPaint.fontMetrics.top / 2F - labelPaint.fontMetrics.bottom / 2
                    canvas.drawText(
                        QuoteTextHelper.getNowPriceDisplay(quoteInfo),
                        (0 + parentWidth) / 2F,
                        textTop,
                        labelPaint
                    )
                }
            }
        }
        canvas.restore()
    }
}
