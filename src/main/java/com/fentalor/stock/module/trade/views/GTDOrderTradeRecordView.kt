/*
 * Lists GTD trade records as inflated rows with the date, quantity/price, amount and fee, and each
 * row opens the order detail screen for its entrust id. Only the first three rows appear until the
 * expand toggle flips expandAll, and every toggle rebuilds all rows from the same list.
 */
package com.fentalor.stock.module.trade.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.OrderDetailGtdTradeRecordBinding
import com.fentalor.stock.module.trade.api.response.OrderDetailResponse
import com.fentalor.stock.module.trade.order.OrderDetailActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setPaddingBottom
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import mod.formatFixed
import mod.formatGrouped

/**
 * description: GTD交易订单交易记录
 */
class GTDOrderTradeRecordView : ConstraintLayout {

    private val binding = OrderDetailGtdTradeRecordBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The toggle listener and reloadView share this flag, and setData does not reset it, so a new
     * list keeps the current expanded state.
     */
    private var expandAll = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun reloadView(list: List<OrderDetailResponse.TradeItem>, market: String) {
        binding.recordContainer.removeAllViews()
        for ((index, value) in list.withIndex()) {
            // Example: with 5 items collapsed, indexes 0 to 2 are added and the loop stops at
            // index 3; when expanded, all 5 are added.
            if (index >= 3 && !expandAll) {
                break
            }
            val childView = LayoutInflater.from(context).inflate(R.layout.item_gtd_order_trade_record, null)
            // Keeps only the yyyy-MM-dd part of the yyyy-MM-dd HH:mm:ss creation time.
            val date = DateUtil.changeDateFormat(value.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            childView.findViewById<TextView>(R.id.date_tv).text = date
            val portion = "${formatFixed(value.businessQty)}/${formatFixed(value.businessPrice)}"
            childView.findViewById<TextView>(R.id.traded_qty_price_tv).text = portion
            childView.findViewById<TextView>(R.id.traded_amount_tv).text = formatGrouped(value.businessBalance, 2)
            // entrustFee arrives as a string, and a null or non-numeric value becomes null before
            // formatting.
            childView.findViewById<TextView>(R.id.total_fee_tv).text = formatGrouped(value.entrustFee?.toDoubleOrNull(), 2)
            childView.setOnClickListener {
                OrderDetailActivity.start(context, market, value.entrustId)
            }
            binding.recordContainer.addView(childView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setData(list: List<OrderDetailResponse.TradeItem>?, market: String) {
        // A null or empty list returns early and leaves the previous rows, toggle visibility and
        // padding unchanged.
        if (list.isNullOrEmpty()) {
            return
        }
        reloadView(list, market)
        val showMore = list.size > 3
        binding.tvExpand.visibility = if (showMore) View.VISIBLE else View.GONE
        // The 12dp bottom padding applies only with three or fewer items, which is exactly when
        // the expand toggle is hidden.
        setPaddingBottom(if (list.size <= 3) UIUtil.dip2px(12f) else 0)
        // The listener captures this list and market, so a later setData replaces it with one
        // bound to the new data.
        binding.tvExpand.setOnClickListener {
            expandAll = !expandAll
            binding.tvExpand.text = ResourceUtil.getStringFromTop(if (expandAll) R.string.to_shrink_hint else R.string.to_expand_hint)
            reloadView(list, market)
        }
    }
}
