/*
 * Adds `spacing` below every grid item, and to the left of every item whose layout position is not
 * a multiple of spanCount. With spanCount 3, positions 0, 3 and 6 get no left gap.
 */
package com.fentalor.stock.views.itemdivider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration()
    {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
        {
            // Prevents a modulo by zero. With no span count, the item gets no offsets.
            if (spanCount == 0) return
            outRect.bottom = spacing
            outRect.left = spacing
            if (parent.getChildLayoutPosition(view) % spanCount == 0)
            {
                outRect.left = 0
            }
        }
    }
