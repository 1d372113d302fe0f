/*
 * Shows a ranked list of stock quotes as table rows built from item_rank_by_roc, and opens the
 * stock detail screen when a loaded row is tapped. setData supplies a header count, a total row
 * count and the loaded quotes. onBindViewHolder subtracts the header count from each adapter
 * position to get a list index, then fills the row from that quote, or with "--" placeholders when
 * there is no quote at that index. The row count comes from totalCount rather than the list size,
 * so rows past the loaded data still appear as placeholders. A tap passes the market-plus-code key
 * of every loaded quote, with the tapped index, to the detail screen.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ClickThrottle
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder

import format.QuoteFormatter

import java.util.Locale

class RankByRocAdapter(context: Context) :
    HVSRecyclerAdapter<Any>(context, ArrayList(), R.layout.item_rank_by_roc, R.id.scroll_layout) {

    private val inflater: LayoutInflater
    /**
     * Row count reported to the RecyclerView; it is set apart from dataList's size, so rows beyond
     * the list bind as placeholders.
     */
    private var totalCount = 0
    /**
     * Number of leading positions that carry no quote; it is subtracted from adapter positions to
     * get list indices.
     */
    private var headerCount = 0
    private var hasMore = false
    private var dataList: List<QuoteBean>? = null
    private var selectionEnabled = false
    /**
     * The flag is only read while binding and this setter does not notify, so selectionMark
     * changes on the next bind of each row.
     */
    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    override fun onCreateItemHolder(itemView: View, pos: Int): ItemHolder {
        return ItemHolder(itemView)
    }

    override fun onBindViewHolder(baseHolder: HVSRecyclerViewHolder, rawPos: Int) {
        if (baseHolder is ItemHolder) {
            val holder = baseHolder as ItemHolder?
            val binding = holder!!.getBinding()
            var stock: QuoteBean? = null
            // With headerCount 2, totalCount 50 and 20 quotes, position 5 reads index 3, while
            // positions 0–1 and 22–49 fall outside and take the placeholder branch.
            if (rawPos >= headerCount &&
                dataList != null &&
                rawPos - headerCount < dataList!!.size
            ) {
                stock = dataList!![rawPos - headerCount]
            }
            if (stock != null) {
                binding.tvPrevClose.text = stock.prevClose
                binding.tvCode.text = stock.mStockCode + "." + stock.mMarket.uppercase(Locale.getDefault())
                binding.tvPrice.text = stock.priceText
                binding.tvRoc.text = stock.rocText
                binding.tvTradeStatus.text = stock.tradeStatus
                binding.tvMarketValue.text = stock.marketValue
                binding.tvCapital.text = stock.capitalText
                binding.tvPeRatio.text = stock.peRatio
                binding.tvFloatShares.text = stock.pbRatio
                binding.tvDividendYield.text = stock.dividendYield
                binding.tvSector.text = stock.sectorName
                binding.tvPbRatio.text = stock.pbRatio
                binding.tvFloatShares.text = stock.floatShares
                binding.tvIndustry.text = stock.industryName
                binding.tvDayHigh.text = stock.dayHighText
                binding.tvMarketCode.text = stock.marketCode
                binding.tvDayLow.text = stock.dayLowText
                binding.tvAmplitude.text = stock.amplitudeText
                // Price, change and trade status share the quote's change colour; the market code
                // is coloured by acceleration instead.
                binding.tvPrice.setTextColor(stock.changeColor)
                binding.tvRoc.setTextColor(stock.changeColor)
                binding.tvTradeStatus.setTextColor(stock.changeColor)
                binding.tvMarketCode.setTextColor(stock.acceleration)
                binding.selectionMark.setVisibility(if (selectionEnabled) View.VISIBLE else View.GONE)
                // The lambda captures this bind's quote and position, so the listener is replaced
                // each time a loaded row is rebound.
                holder.itemView.setOnClickListener { v: View? ->
                    onItemClick(stock, rawPos, v)
                }
            } else {
                // The colour for a zero change gives placeholder rows neutral text.
                val placeHolderColor = QuoteFormatter.getColorForChange(0.0)
                binding.tvPrevClose.text = "--"
                binding.tvCode.text = "--"
                binding.tvPrice.text = "--"
                binding.tvRoc.text = "--"
                binding.tvTradeStatus.text = "--"
                binding.tvMarketValue.text = "--"
                binding.tvCapital.text = "--"
                binding.tvPeRatio.text = "--"
                binding.tvPbRatio.text = "--"
                binding.tvFloatShares.text = "--"
                binding.tvDividendYield.text = "--"
                binding.tvSector.text = "--"
                binding.tvFloatShares.text = "--"
                binding.tvIndustry.text = "--"
                binding.tvDayHigh.text = "--"
                binding.tvMarketCode.text = "--"
                binding.tvDayLow.text = "--"
                binding.tvAmplitude.text = "--"
                binding.tvPrice.setTextColor(placeHolderColor)
                binding.tvRoc.setTextColor(placeHolderColor)
                binding.tvTradeStatus.setTextColor(placeHolderColor)
                binding.tvMarketCode.setTextColor(placeHolderColor)
                binding.selectionMark.setVisibility(View.GONE)
            }
        }
    }

    private fun onItemClick(stock: QuoteBean?, rawPos: Int, v: View?) {
        // Taps that arrive before ClickThrottle's interval has elapsed are dropped.
        if (!ClickThrottle.isIntervalElapsed()) {
            return
        }
        val codes = ArrayList<String>()
        if (dataList != null) {
            // Each key is the market followed by the code, e.g. market "us" and code "ABC" give
            // "usABC". The keys follow list order, so they match the index passed below.
            codes.addAll(dataList!!.map { o: QuoteBean -> o.mMarket + o.mStockCode })
        }
        // An empty key list opens only the tapped quote, by market and code.
        if (codes.isEmpty()) {
            StockDetailActivity.launcher.startWithMarketCode(mContext, stock!!.mMarket, stock.mStockCode)
        } else {
            // toDataPosition turns the adapter position into the tapped quote's index within
            // codes.
            StockDetailActivity.launcher.startWithStockList(mContext, codes, toDataPosition(rawPos))
        }
    }

    override fun getItemCount(): Int {
        return totalCount
    }

    /**
     * Subtracts the header count with no bounds check, so header positions give negative values.
     */
    fun toDataPosition(rawPos: Int): Int {
        return rawPos - headerCount
    }

    /**
     * Replaces all state and redraws every row; totalCount is taken as the full row count, headers
     * included.
     */
    fun setData(headerCount: Int, totalCount: Int, dataList: List<QuoteBean>) {
        this.headerCount = headerCount
        this.totalCount = totalCount
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    init {
        inflater = LayoutInflater.from(mContext)
    }
}
