/*
 * Adds 12dp of space above the first list item and below the last one.
 */
package com.fentalor.stock.cryptos

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yx.basic.utils.UIUtil

class LabelDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position == 0)
            outRect.top = UIUtil.dip2px(12f)
        // With one item, position 0 is also the last, so that item gets both paddings.
        if (position + 1 == parent.adapter?.itemCount)
            outRect.bottom = UIUtil.dip2px(12f)
    }
}
