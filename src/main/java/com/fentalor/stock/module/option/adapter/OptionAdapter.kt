/*
 * Shows option chain rows in a RecyclerView, kept in a SortedList in ascending strike price order.
 * Each row shows its strike, open interest, volume, a direction icon and three value cells: latest
 * price, roc and change. The order of those three cells is set by a shared modeIndex. Tapping any
 * row's top view moves modeIndex on, recomputes the three column indexes and rebinds every row.
 * findPositionForPrice maps a price to a row index, and the more view opens the detail screen for
 * that row's stock.
 */
package com.fentalor.stock.module.option.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.option.OptionChainFormatter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.StockUtils2
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import util.ArrayUtils

class OptionAdapter(
    private val context: Context,
    private val viewType: Int
) : RecyclerView.Adapter<OptionHolder>() {


    private val tag = "OptionAdapter"

    // 价格 / 涨跌幅 / 涨跌额 三列的排列顺序，点击后循环切换
    private val priceKey = "priceKey"
    private val rocKey = "rocKey"
    private val changeKey = "changeKey"
    private val priceKeyOrder = arrayOf(priceKey, rocKey, changeKey)
    private val rocKeyOrder = arrayOf(rocKey, priceKey, changeKey)
    private val changeKeyOrder = arrayOf(changeKey, rocKey, priceKey)
    /**
     * Each order puts a different key first. Mode 1 (rocKeyOrder), for example, gives roc column
     * 0, price column 1 and change column 2.
     */
    private val keyOrders = arrayOf(priceKeyOrder, rocKeyOrder, changeKeyOrder)
    private var modeIndex = 0

    /**
     * These indexes select entries in holder.textViews. Mode 0 starts them at price 0, roc 1 and
     * change 2.
     */
    private var priceColumn = ArrayUtils.indexOf(keyOrders[modeIndex], priceKey)
    private var rocColumn = ArrayUtils.indexOf(keyOrders[modeIndex], rocKey)
    private var changeColumn = ArrayUtils.indexOf(keyOrders[modeIndex], changeKey)

    /**
     * Passing this adapter to the callback makes SortedList inserts, removals, moves and changes
     * notify the adapter directly.
     */
    val items = SortedList(
        OptionChainData::class.java,
        object : SortedListAdapterCallback<OptionChainData>(this) {

            // When the formatter reports equal contents, SortedList sends no change notification,
            // so the row is not rebound.
            override fun areContentsTheSame(
                oldItem: OptionChainData,
                newItem: OptionChainData
            ) = OptionChainFormatter.isContentSame(oldItem, newItem)

            // Items with equal strikes compare as 0, which only affects ordering.
            override fun compare(o1: OptionChainData, o2: OptionChainData): Int {
                return when {
                    o1.strikePrice > o2.strikePrice -> 1
                    o1.strikePrice < o2.strikePrice -> -1
                    else -> 0
                }

            }


            override fun areItemsTheSame(
                item1: OptionChainData,
                item2: OptionChainData
            ): Boolean {
                // Identity needs both strike and isCaFlag to match, so two items with the same
                // strike but different flags are kept as separate rows.
                return item1.strikePrice == item2.strikePrice && item1.isCaFlag == item2.isCaFlag
            }

        }
    )

    /**
     * Returns the index of the last row whose strike is at or below targetPrice, clamped to the
     * list ends. With strikes 10, 20 and 30: a target of 25 gives 1, 5 gives 0, 35 gives 2, and 30
     * gives 2. An empty list gives 0.
     */
    fun findPositionForPrice(targetPrice: Double): Int {
        if (items.size() == 0) return 0
        if ((items[0]?.strikePrice ?: 0.0) > targetPrice) return 0
        if ((items[items.size() - 1]?.strikePrice ?: 0.0) < targetPrice) return items.size() - 1
        for (i in 0 until items.size()) {
            val current = items[i].strikePrice
            // At the last index there is no next strike, so targetPrice + 1 stands in and the
            // check passes whenever current <= targetPrice.
            val next = if (i == items.size() - 1) targetPrice + 1 else items[i + 1].strikePrice
            if (current <= targetPrice && next > targetPrice) return i
        }
        return 0
    }


    override fun getItemCount() = items.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        YXLog.d(tag, "onCreateViewHolder")
        // Every row uses the same layout, whatever viewType is passed in.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_option_call, parent, false)
        return OptionHolder(view)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        YXLog.d(tag, "onBindViewHolder" + ",position=" + position)
        val item = items[position]

        holder.apply {
            strikePriceView.text = OptionChainFormatter.getStrikeTitle(item)
            caFlagView.visibility = if (OptionChainFormatter.isCaFlagVisible(item)) View.VISIBLE else View.GONE
            openCountView.text = ResourceUtil.getStringFromTop(R.string.option_chain_open) + ":" +
                    OptionChainFormatter.getOpenInterestText(item) + ResourceUtil.getStringFromTop(R.string.option_unit)
            volumeView.text = OptionChainFormatter.getVolumeSummaryText(item)
            directionIcon.setImageDrawable(OptionChainFormatter.getDirectionDrawable(item))

            // The top cell background follows the sign of the change, and a null change is treated
            // as 0.0.
            topTextView.background = StockUtils2.getPriceBackground(item?.change ?: 0.0)
            bottomLeftView.setTextColor(OptionChainFormatter.getChangeColor(item))
            bottomRightView.setTextColor(OptionChainFormatter.getPriceColor(item))
            // The three values go into whichever cells the current mode assigns them.
            textViews[priceColumn].text = OptionChainFormatter.getLatestPriceText(item)
            textViews[rocColumn].text = OptionChainFormatter.getRocText(item)
            textViews[changeColumn].text = OptionChainFormatter.getChangeText(item)


            // Listeners are set again on every bind, so each one captures the item now bound to
            // this holder.
            moreView.setOnClickListener {
                val stock = Stock.newStock(
                    item.market, item.code
                )
                // Navigation happens only when Stock.newStock returns a non-null stock.
                stock?.let { StockDetailActivity.startActivity(context, it) }
            }

            topTextView.setOnClickListener {
                // Cycles the mode 0 → 1 → 2 → 0. The full rebind then applies the new column order
                // to every visible row at once.
                modeIndex = (modeIndex + 1) % 3
                priceColumn = ArrayUtils.indexOf(keyOrders[modeIndex], priceKey)
                rocColumn = ArrayUtils.indexOf(keyOrders[modeIndex], rocKey)
                changeColumn = ArrayUtils.indexOf(keyOrders[modeIndex], changeKey)
                notifyDataSetChanged()
            }


        }

    }

}
