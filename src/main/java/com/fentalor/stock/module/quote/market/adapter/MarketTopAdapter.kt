/*
 * Shows each stock of an IndexPageItem as a card with its name, price, change, intraday trend and
 * trade amount, each card a third of the screen wide. onCreateViewHolder inflates a binding per
 * card, and onBindViewHolder passes the position to the holder's bind. bind takes the stock from
 * plate by position, then looks up its quote and trend data in plate by the stock id. The plate
 * passed to the constructor is the only data source, so a changed plate only shows up on the next
 * bind.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.IndexPageItem
import com.fentalor.stock.databinding.MarketPlateIndexItemBinding
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.views.trend.TrendView
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.QuoteFormatter

/**
 * 行情首页 -> 顶部大盘指数
 */
class MarketTopAdapter(val context: Context, val plate: IndexPageItem) :
    RecyclerView.Adapter<MarketTopAdapter.MarketTopHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketTopHolder {
        val binding = MarketPlateIndexItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return MarketTopHolder(binding)
    }

    override fun onBindViewHolder(holder: MarketTopHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * The count comes from getStockCount(1), while bind indexes into getStocks(), so the two must
     * agree for every card to get data.
     */
    override fun getItemCount(): Int = plate.getStockCount(1)

    inner class MarketTopHolder(private val binding: MarketPlateIndexItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val data = plate.getStocks()
            // If a position falls outside the stock list, the old views are left as they were, but
            // the width is still set.
            if (position >= 0 && position < data.size) {
                val item: Stock = data[position]
                val quote: QuoteInfo? = plate.getQuoteInfo(item.id)
                val chgColor = QuoteFormatter.getDayChangeColor(quote)

                binding.tvName.text = item.name // 股票名称
                // A safe call on a null quote yields null, which is not 0, so the tag stays
                // hidden.
                binding.delayTag.visibility = if (quote?.quote_level == 0) View.VISIBLE else View.GONE // quote_level 为 0 时显示
                // 现价、涨跌、涨跌幅
                binding.tvPrice.text = QuoteFormatter.formatNowPrice(quote)
                binding.tvPrice.setTextColor(chgColor)
                // The signed change and the rate of change share one view, separated by a space.
                binding.tvChange.text = "${QuoteFormatter.formatChangeSigned(quote)} ${QuoteFormatter.formatRoc(quote)}"
                binding.tvChange.setTextColor(chgColor)

                // 分时走势、成交额
                val trendView: TrendView = binding.trendView
                trendView.setData(plate.getTrendData(item.id))
                binding.tvAmount.text = "${context.getString(R.string.stock_detail_sum_trade)} ${QuoteFormatter.formatAmount(quote)}"
                binding.tvAmount.setTextColor(chgColor)
            }

            // This runs on every bind, so recycled views are resized each time.
            adjustItemWidth()
        }

        private fun adjustItemWidth() {
            val screenWidth: Int = DensityUtils.getScreenWidth(itemView.context)
            val itemWidth =
                (screenWidth - DensityUtils.dp(8f)) / 3
            val layoutParams = itemView.layoutParams
            // Before the view is attached it may have no layout params, and then the width is left
            // unchanged.
            if (layoutParams != null) {
                layoutParams.width = itemWidth
                itemView.layoutParams = layoutParams
            }
        }
    }
}
