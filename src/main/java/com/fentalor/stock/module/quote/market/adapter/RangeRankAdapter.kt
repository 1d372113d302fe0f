/*
 * Feeds a horizontally scrollable ranking list of stock quotes, one row per QuoteBean, through the
 * HVSRecyclerAdapter base class. bindData sets the header offset, the row count and the list
 * together; the count can differ from the list size, and rows with no matching entry show dashes.
 * Each RankItemViewHolder asks the adapter for its quote through getItem, so the header offset
 * applies to every bound row. sortField picks which change column appears in the leading
 * speedChange cell and which of the eight fixed columns is hidden. In promo mode 1,
 * onCreateViewHolder returns a plain tip holder for view type 1.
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

class RangeRankAdapter(context: Context) : HVSRecyclerAdapter<QuoteBean>(context, null, R.layout.range_rank_list_item, R.id.scroll_layout) {

    /**
     * Row count set by bindData, not taken from the list, so the list may be shorter and the rows
     * past its end show placeholders.
     */
    private var totalCount = 0
    /**
     * Positions are shifted back by this many before indexing the list.
     */
    private var headerCount = 0
    /**
     * Only the value 1 changes behaviour: it adds the tip row in getItemCount and returns view
     * type 1 in getItemViewType.
     */
    private var promoMode = 0
    /**
     * Read on every bind. Values 0 to 7 pick a column (5-minute, 5, 10, 30, 60, 120 and 250 days,
     * 52 weeks); other values show the 5-minute figure and hide no column. A change only shows
     * once rows are rebound.
     */
    var sortField = 0

    fun setPromoMode(promoMode: Int) {
        this.promoMode = promoMode
    }

    // In mode 1 a tip row (view type 1) follows the first 20 rows
    override fun getItemCount(): Int {
        // With totalCount 25 this returns 26. With totalCount 19 no tip row is added, because no
        // position reaches 20.
        if (promoMode == 1 && totalCount >= 20) {
            return totalCount + 1
        }
        return totalCount
    }

    override fun getItemViewType(position: Int): Int {
        // Every position from 20 up gets type 1, not only the first one.
        if (promoMode == 1 && position >= 20) {
            return 1
        }
        return super.getItemViewType(position)
    }

    /**
     * Worked case: headerCount 2 and position 5 read dataList[3]. A negative or too-large index,
     * or a null list, gives null, and the row then shows dashes.
     */
    override fun getItem(position: Int): QuoteBean? {
        val itemPosition = position - headerCount
        return if (dataList != null && itemPosition in dataList.indices) {
            dataList[itemPosition]
        } else null
    }

    /**
     * Returns the list the base class holds directly, without any header offset.
     */
    val items: List<QuoteBean>
        get() = dataList

    /**
     * getItemCount reads the two counts and getItem reads the offset, so all three values change
     * together with the list.
     */
    fun bindData(headerCount: Int, totalCount: Int, list: List<QuoteBean>?) {
        this.headerCount = headerCount
        this.totalCount = totalCount
        setDataList(list)
    }

    /**
     * Every row the base class builds, the tip row aside, is bound by RankItemViewHolder.
     */
    override fun createItemViewHolder(itemView: View, position: Int): HVSRecyclerViewHolder {
        return RankItemViewHolder(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        // The tip layout is inflated here without the base class, so it gets none of the base row
        // setup. Other types go through super.
        return if (viewType == 1) {
            BmpTipViewHolder(inflater.inflate(R.layout.item_bmp_tip, parent, false))
        } else super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Adds no binding, so the tip row shows only what its layout holds.
     */
    private class BmpTipViewHolder(itemView: View) : HVSRecyclerViewHolder(itemView)

    inner class RankItemViewHolder(itemView: View) : HVSRecyclerViewHolder(itemView) {
        override fun bindItem(position: Int, data: Any?) {
            super.bindItem(position, data)
            // The holder's position is passed through the adapter's getItem, so the header offset
            // is applied here and not by the base class.
            val quote = getItem(position)
            if (quote != null) {
                stockName.text = quote.stockName
                stockCode.text = "${quote.codeText}.${quote.marketCode.uppercase()}"
                now.text = quote.priceText
                roc.text = quote.rocText
                change.text = quote.tradeStatus

                // One colour for price, change rate and status, so all three stay in step for the
                // same quote.
                val colorChange = quote.changeColor
                now.setTextColor(colorChange)
                change.setTextColor(colorChange)
                roc.setTextColor(colorChange)

                peRatio.text = quote.peRatio
                marketValue.text = quote.marketValue
                speedChange5Min.text = quote.accerText
                // Each change column takes its text colour from its paired numeric field, which is
                // passed straight to setTextColor.
                speedChange5Min.setTextColor(quote.acceleration)
                
                speedChange5Day.text = quote.pctChg5dayText
                speedChange5Day.setTextColor(quote.pctChg5day)
                
                speedChange10Day.text = quote.pctChg10dayText
                speedChange10Day.setTextColor(quote.pctChg10day)
                
                speedChange30Day.text = quote.pctChg30dayText
                speedChange30Day.setTextColor(quote.pctChg30day)
                
                speedChange60Day.text = quote.pctChg60dayText
                speedChange60Day.setTextColor(quote.pctChg60day)
                
                speedChange120Day.text = quote.pctChg120dayText
                speedChange120Day.setTextColor(quote.pctChg120day)
                
                speedChange250Day.text = quote.pctChg250dayText
                speedChange250Day.setTextColor(quote.pctChg250day)
                
                speedChange52Week.text = quote.pctChg1yearText
                speedChange52Week.setTextColor(quote.pctChg1year)

                // The sorted column is shown in speedChange and hidden in its own place below
                when (sortField) {
                    0 -> {
                        speedChange.text = quote.accerText
                        speedChange.setTextColor(quote.acceleration)
                    }
                    1 -> {
                        speedChange.text = quote.pctChg5dayText
                        speedChange.setTextColor(quote.pctChg5day)
                    }
                    2 -> {
                        speedChange.text = quote.pctChg10dayText
                        speedChange.setTextColor(quote.pctChg10day)
                    }
                    3 -> {
                        speedChange.text = quote.pctChg30dayText
                        speedChange.setTextColor(quote.pctChg30day)
                    }
                    4 -> {
                        speedChange.text = quote.pctChg60dayText
                        speedChange.setTextColor(quote.pctChg60day)
                    }
                    5 -> {
                        speedChange.text = quote.pctChg120dayText
                        speedChange.setTextColor(quote.pctChg120day)
                    }
                    6 -> {
                        speedChange.text = quote.pctChg250dayText
                        speedChange.setTextColor(quote.pctChg250day)
                    }
                    7 -> {
                        speedChange.text = quote.pctChg1yearText
                        speedChange.setTextColor(quote.pctChg1year)
                    }
                    else -> {
                        speedChange.text = quote.accerText
                        speedChange.setTextColor(quote.acceleration)
                    }
                }

                // Level 0 shows the delay label. Any other level hides it, and both branches set
                // it because recycled views keep their last state.
                if (quote.quoteInfo.quote_level == 0) {
                    delayText.visibility = View.VISIBLE
                } else {
                    delayText.visibility = View.GONE
                }
            } else {
                // The colour for a zero change is used as the neutral colour for every placeholder
                // cell.
                val colorChange = QuoteFormatter.getColorForChange(0.0)
                stockName.text = "--"
                stockCode.text = "--"
                now.text = "--"
                roc.text = "--"
                change.text = "--"

                val color = colorChange
                now.setTextColor(color)
                change.setTextColor(color)
                roc.setTextColor(color)

                peRatio.text = "--"
                marketValue.text = "--"
                speedChange.text = "--"
                speedChange5Min.text = "--"
                speedChange5Day.text = "--"
                speedChange10Day.text = "--"
                speedChange30Day.text = "--"
                speedChange60Day.text = "--"
                speedChange120Day.text = "--"
                speedChange250Day.text = "--"
                speedChange52Week.text = "--"

                speedChange.setTextColor(color)
                speedChange5Min.setTextColor(color)
                speedChange5Day.setTextColor(color)
                speedChange10Day.setTextColor(color)
                speedChange30Day.setTextColor(color)
                speedChange60Day.setTextColor(color)
                speedChange120Day.setTextColor(color)
                speedChange250Day.setTextColor(color)
                speedChange52Week.setTextColor(color)

                // Placeholder rows never show the delay label.
                delayText.visibility = View.GONE
            }

            // Runs after both branches, so placeholder rows hide the same column as real ones. A
            // recycled view also gets its visibility reset on every bind. For example, sortField 3
            // hides speedChange30Day, because its value is already in speedChange.
            speedChange5Min.visibility = if (sortField == 0) View.GONE else View.VISIBLE
            speedChange5Day.visibility = if (sortField == 1) View.GONE else View.VISIBLE
            speedChange10Day.visibility = if (sortField == 2) View.GONE else View.VISIBLE
            speedChange30Day.visibility = if (sortField == 3) View.GONE else View.VISIBLE
            speedChange60Day.visibility = if (sortField == 4) View.GONE else View.VISIBLE
            speedChange120Day.visibility = if (sortField == 5) View.GONE else View.VISIBLE
            speedChange250Day.visibility = if (sortField == 6) View.GONE else View.VISIBLE
            speedChange52Week.visibility = if (sortField == 7) View.GONE else View.VISIBLE
        }

        /**
         * Each view is looked up once per holder, on first use, and reused on later binds.
         */
        private val delayText: TextView by lazy {
            itemView.findViewById(R.id.tv_delay)
        }
        private val stockCode: TextView by lazy {
            itemView.findViewById(R.id.stock_code_tv)
        }
        private val now: TextView by lazy {
            itemView.findViewById(R.id.now_tv)
        }
        private val roc: TextView by lazy {
            itemView.findViewById(R.id.roc_tv)
        }
        private val change: TextView by lazy {
            itemView.findViewById(R.id.change_tv)
        }
        private val peRatio: TextView by lazy {
            itemView.findViewById(R.id.pe_ratio_tv)
        }
        private val marketValue: TextView by lazy {
            itemView.findViewById(R.id.market_value_tv)
        }
        private val speedChange: TextView by lazy {
            itemView.findViewById(R.id.speed_change_tv)
        }
        private val speedChange5Min: TextView by lazy {
            itemView.findViewById(R.id.speed_change_5_min_tv)
        }
        private val speedChange5Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_5_day_tv)
        }
        private val speedChange10Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_10_day_tv)
        }
        private val speedChange30Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_30_day_tv)
        }
        private val stockName: TextView by lazy {
            itemView.findViewById(R.id.stock_name_tv)
        }
        private val speedChange60Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_60_day_tv)
        }
        private val speedChange120Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_120_day_tv)
        }
        private val speedChange250Day: TextView by lazy {
            itemView.findViewById(R.id.speed_change_250_day_tv)
        }
        private val speedChange52Week: TextView by lazy {
            itemView.findViewById(R.id.speed_change_52_week_tv)
        }
        
    }
}
