package com.fentalor.stock.module.quote.stockpicker

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.utils.UIUtil

/** The key a result column is sorted by on the server. */
fun ItemsBean.toSortKey(): String = key ?: ""

/** One sortable title per result column, in the order of items, matching the row cells. */
fun bindTitleItems(items: List<ItemsBean>, container: LandTitleContainer) {
    container.removeAllViews()
    items.forEach { item ->
        container.addView(TextView(container.context).apply {
            text = item.name
            textSize = 13f
            maxLines = 1
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(0, 0, UIUtil.dip2px(12f), 0)
            setTextColor(ResUtils.getColorFromTop(R.color.textColorPrimary))
        }, LinearLayout.LayoutParams(UIUtil.dip2px(90f), LinearLayout.LayoutParams.MATCH_PARENT))
    }
}
