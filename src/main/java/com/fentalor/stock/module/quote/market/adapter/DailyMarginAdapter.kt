/*
 * Binds margin quote rows into a horizontally and vertically scrolling list, where the reported
 * row count can be larger than the loaded data. setData stores an offset and a total size along
 * with the loaded slice. getItem turns an absolute position into an index within that slice and
 * returns null outside it, and such rows are drawn as "--" placeholders. In mode 1 a tip row is
 * placed at position 20, so getItemCount, getItemViewType and bind all shift positions around it.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteBean
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import format.QuoteFormatter
import java.util.Locale

class DailyMarginAdapter(context: Context) : HVSRecyclerAdapter<QuoteBean>(
    context, null, R.layout.margin_daily_stock_list_item, R.id.scroll_layout
) {

    /**
     * Total row count shown to the list, set by setData; it can exceed the loaded data, and the
     * extra rows bind as placeholders.
     */
    private var itemCount = 0
    /**
     * Absolute position of the first element of mDataList, which lets a partial window of a longer
     * list be loaded.
     */
    private var offset = 0

    private var mode = 0 // 0: delay label shown; 1: a tip row follows the first 20 items

    override fun createViewHolder(view: View, viewType: Int): HVSRecyclerViewHolder {
        return RankItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (mode == 1)
            // The tip row only exists once the list reaches it: in mode 1, itemCount 25 reports 26
            // and itemCount 20 reports 21 (the tip is at position 20), but itemCount 15 stays 15.
            if (itemCount >= 20) itemCount + 1 else itemCount
        else itemCount
    }

    /**
     * In mode 1, position 20 returns view type 1, which onCreateViewHolder
     * inflates as the tip layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mode == 1) when (position == 20) {
            true -> 1
            false -> super.getItemViewType(position)
        } else super.getItemViewType(position)
    }

    override fun getItem(index: Int): QuoteBean? {
        // Worked example: with offset 40 and 20 loaded items, index 45 gives pos 5 and returns
        // mDataList[5], while index 30 gives pos -10 and returns null.
        val pos = index - offset
        return if (mDataList != null && pos >= 0 && pos < mDataList.size) {
            mDataList[pos]
        } else {
            null
        }
    }

    /**
     * Offset and size are stored before setDataList, so any binding that happens during that call
     * already uses the new window.
     */
    fun setData(offset : Int, size: Int, data : List<QuoteBean>?) {
        this.offset = offset
        this.itemCount = size
        setDataList(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        // View type 1 gets the tip layout inside a holder that binds nothing of its own; every
        // other type is left to the superclass.
        return when (viewType) {
            1 -> {
                val view = mInflater.inflate(R.layout.item_bmp_tip, parent, false)
                TipViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getDataList(): List<QuoteBean> {
        return mDataList
    }

    /**
     * Only stores the flag; getItemCount, getItemViewType and bind read it the next time they run.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    private class TipViewHolder(view: View) : HVSRecyclerViewHolder(view)

    inner class RankItemViewHolder(view: View) : HVSRecyclerViewHolder(view) {

        /**
         * Each lookup is lazy, so findViewById runs once per view on first access and the view is
         * cached after that.
         */
        private val stockNameLazy = lazy { view.findViewById<TextView>(R.id.stock_name_tv) }

        private val stockCodeLazy = lazy { view.findViewById<TextView>(R.id.stock_code_tv) }

        private val nowLazy = lazy { view.findViewById<TextView>(R.id.now_tv) }

        private val rocLazy = lazy { view.findViewById<TextView>(R.id.roc_tv) }

        private val changeLazy = lazy { view.findViewById<TextView>(R.id.change_tv) }

        private val minMarginLazy = lazy { view.findViewById<TextView>(R.id.tv_min_margin) }

        private val marginRatioLazy = lazy { view.findViewById<TextView>(R.id.margin_ratio_tv) }

        private val delayLazy = lazy { view.findViewById<TextView>(R.id.tv_delay) }

        private val nowTv get() = nowLazy.value

        private val changeTv get() = changeLazy.value

        private val rocTv get() = rocLazy.value

        private val stockNameTv get() = stockNameLazy.value

        private val stockCodeTv get() = stockCodeLazy.value

        private val minMarginTv get() = minMarginLazy.value

        private val marginRatioTv get() = marginRatioLazy.value

        private val delayTv get() = delayLazy.value

        override fun bind(position: Int, data: Any?) {
            super.bind(position, data)
            // In mode 1, positions after the tip row move back by one to skip it, so position 21
            // reads data index 20; getItem then subtracts offset.
            val item = getItem(if (mode == 1 && position > 20) position - 1 else position)
            // A null item means the row is outside the loaded window. All fields show "--" in the
            // colour for a zero change, and the delay label is hidden.
            if (item == null) {
                val color = QuoteFormatter.getColorForChange(0.0)
                stockNameTv.text = "--"
                stockCodeTv.text = "--"
                nowTv.text = "--"
                changeTv.text = "--"
                rocTv.text = "--"
                minMarginTv.text = "--"
                marginRatioTv.text = "--"
                nowTv.setTextColor(color)
                changeTv.setTextColor(color)
                rocTv.setTextColor(color)
                delayTv.visibility = View.GONE
            } else {
                stockNameTv.text = item.stockName
                // Code and market code are joined with a dot, and the market code is upper-cased
                // using the default locale.
                stockCodeTv.text = "${item.codeText}.${item.marketCode.uppercase(Locale.getDefault())}"
                nowTv.text = item.priceText
                rocTv.text = item.rocText
                changeTv.text = item.tradeStatus
                nowTv.setTextColor(item.changeColor)
                changeTv.setTextColor(item.changeColor)
                rocTv.setTextColor(item.changeColor)
                minMarginTv.text = item.bailText
                marginRatioTv.text = "${item.gearingRatio}X"
                // Holders are recycled, so both branches set the delay label's visibility; it
                // shows only in mode 0.
                if (mode == 0) {
                    delayTv.visibility = View.VISIBLE
                } else {
                    delayTv.visibility = View.GONE
                }
            }
        }
    }
}
