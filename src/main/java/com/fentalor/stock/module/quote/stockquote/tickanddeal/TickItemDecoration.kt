/*
 * Draws 0.5dp divider lines behind the list items: one across the top edge of the RecyclerView and
 * one under every child currently laid out. Width always spans the full RecyclerView.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.utils.UIUtil

class TickItemDecoration : RecyclerView.ItemDecoration() {
    private val dividerHeight = UIUtil.dip2px(0.5f)
    private val dividerColor = ResourceUtil.getColorFromTop(R.color.dividerColor)
    private val dividerPaint = Paint()

    init {
        dividerPaint.color = dividerColor
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        val width = parent.width.toFloat()
        // Drawn in onDraw, so item views paint over these lines.
        c.drawRect(0f, 0f, width, dividerHeight.toFloat(), dividerPaint)
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val bottom = view.bottom.toFloat()
            c.drawRect(0f, bottom, width, bottom + dividerHeight, dividerPaint)
        }
    }
}
