/*
 * Adapter for an option quote table whose rows scroll sideways together through the
 * LinkRecyclerAdapter base and LinkHorizontalScrollView. OptionChainData items sit in a SortedList
 * ordered by strike, and each full bind fills every cell through OptionChainFormatter, or with
 * "--" when no item exists at that position. updatePrice records a new price and sends a
 * payload-carrying range change for the visible rows only. onBindViewHolder handles those payload
 * binds by resetting the row background instead of rebinding the cells. findPositionForPrice maps
 * a price to the row index whose strike bracket contains it.
 */
package com.fentalor.stock.module.option.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.option.OptionChainFormatter
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView
import com.fentalor.stock.views.linkscroll.LinkRecyclerAdapter
import com.fentalor.stock.views.linkscroll.LinkRecyclerView
import com.yx.quote.domainmodel.model.quote.data.OptionChainData

/**
 * 期权报价表adapter.
 *
 */
class OptionChainAdapter(linkView: LinkRecyclerView) :
    LinkRecyclerAdapter<OptionChainAdapter.OptionChainViewHolder>(linkView) {
    /**
     * Holds the last distinct value given to updatePrice. It starts at 0.0 and is read through
     * price.
     */
    private var mPrice: Double = 0.0

    //当前列
    private var highlightColumn = 1
    /**
     * Uses the same ordering and identity rules as the callback arguments: ascending strike, with
     * identity on strike plus isCaFlag. Content equality is left to OptionChainFormatter.
     */
    val items: SortedList<OptionChainData> =
        SortedList(OptionChainData::class.java, object : SortedListAdapterCallback<OptionChainData>(this) {
            override fun areContentsTheSame(oldItem: OptionChainData, newItem: OptionChainData): Boolean {
                return OptionChainFormatter.isContentSame(oldItem, newItem)
            }

            override fun compare(o1: OptionChainData, o2: OptionChainData): Int {
                return when {
                    o1.strikePrice > o2.strikePrice -> 1
                    o1.strikePrice < o2.strikePrice -> -1
                    else -> 0
                }

            }

            override fun areItemsTheSame(
                item1: OptionChainData, item2: OptionChainData
            ): Boolean {
                return item1.strikePrice == item2.strikePrice && item1.isCaFlag == item2.isCaFlag
            }
        })

    override fun getItemCount() = items.size()

    /**
     * Returns the same SortedList instance as items, so changes made through it notify this
     * adapter.
     */
    fun getSortedList(): SortedList<OptionChainData> = items

    val price: Double
        get() = mPrice


    /**
     * 更新价格
     *
     * @param newPrice newPrice
     */
    fun updatePrice(newPrice: Double) {
        // A price equal to the stored one changes nothing. A new price is stored even if no
        // notification follows.
        if (newPrice != mPrice) {
            mPrice = newPrice
            val recyclerView = recyclerRef.get()
            val lm = recyclerView?.layoutManager
            if (lm is LinearLayoutManager) {
                val position = lm.findFirstVisibleItemPosition()
                val end = lm.findLastVisibleItemPosition()
                // A position of -1 means no row is visible, so there is nothing to refresh. If the
                // RecyclerView is not available or its layout manager is not a
                // LinearLayoutManager, only mPrice changes.
                if (position == -1) {
                    return
                }
                // With first visible 3 and last visible 9, this notifies 7 rows from position 3.
                // The non-null mPrice payload sends those rows to the partial branch of
                // onBindViewHolder.
                notifyItemRangeChanged(position, end - position + 1, mPrice)
            }

        }
    }

    /**
     * Stores the index as given, with no range check. The field starts at 1.
     */
    fun setHighlightColumn(index: Int) {
        highlightColumn = index
    }

    override fun onBindViewHolder(
        holder: OptionChainViewHolder, position: Int, payloads: List<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // Empty payloads mean a full bind. Any payload only resets the row background, which
        // avoids re-formatting every cell.
        if (payloads.isEmpty()) {
            holder.bind(position, getItem(position))
        } else {
            // A position outside the list has no item, so the partial bind does nothing.
            getItem(position) ?: return
            holder.scrollLayout.setBackgroundColor(
                ResourceUtil.getColorFromTop(R.color.colorForeground)
            )
        }
    }

    /**
     * 根据位置获取对象
     *
     * @param position position
     * @return Item
     */
    fun getItem(position: Int): OptionChainData? {
        // Out-of-range positions give null instead of throwing. bind turns that null into a row of
        // "--" placeholders.
        return if (position in 0 until items.size()) {
            items[position]
        } else null
    }


    /**
     * Base-class hook that runs the same full bind as the empty-payload path.
     */
    override fun bindItem(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int
    ) {
        (holder as OptionChainViewHolder).bind(position, getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): OptionChainViewHolder {
        val view: View =  inflater.inflate(R.layout.item_option_chain, parent, false)
        return OptionChainViewHolder(view)
    }

    /**
     * Same rule as in OptionAdapter: the last row whose strike is at or below targetPrice, clamped
     * to the ends, and 0 when empty. With strikes 100, 105 and 110, a target of 107 returns 1 and
     * 120 returns 2.
     */
    fun findPositionForPrice(targetPrice: Double): Int {
        if (items.size() == 0) return 0
        if ((items[0]?.strikePrice ?: 0.0) > targetPrice) return 0
        if ((items[items.size() - 1]?.strikePrice ?: 0.0) < targetPrice) return items.size() - 1
        for (i in 0 until items.size()) {
            val current = items[i].strikePrice
            // The last row has no following strike, so targetPrice + 1 makes the upper bound
            // always pass there.
            val next = if (i == items.size() - 1) targetPrice + 1 else items[i + 1].strikePrice
            if (current <= targetPrice && next > targetPrice) return i
        }
        return 0
    }

    /**
     * Looks up each cell view once per holder. The scrollView override hands scrollLayout to the
     * linked-scroll base class.
     */
    inner class OptionChainViewHolder(itemView: View) :
        LinkRecyclerAdapter.LinkViewHolder(itemView) {
        val scrollLayout: LinkHorizontalScrollView =
            itemView.findViewById(R.id.scroll_layout)
        private val strikePriceView = itemView.findViewById<TextView>(R.id.tv_strike_price)
        private val caIcon = itemView.findViewById<ImageView>(R.id.iv_ca)
        private val latestPriceView = itemView.findViewById<TextView>(R.id.tv_latest_price)
        private val rocView = itemView.findViewById<TextView>(R.id.tv_roc)
        private val askPriceView = itemView.findViewById<TextView>(R.id.tv_chain_ask_price)
        private val askSizeView = itemView.findViewById<TextView>(R.id.tv_chain_ask_size)
        private val bidPriceView = itemView.findViewById<TextView>(R.id.tv_chain_bid_price)
        private val bidSizeView = itemView.findViewById<TextView>(R.id.tv_chain_bid_size)
        private val changeView = itemView.findViewById<TextView>(R.id.tv_change)
        private val volumeView = itemView.findViewById<TextView>(R.id.tv_volume)
        private val amountView = itemView.findViewById<TextView>(R.id.tv_amount)
        private val chainOpenView = itemView.findViewById<TextView>(R.id.tv_chain_open)
        private val volatilityView = itemView.findViewById<TextView>(R.id.tv_implied_volatility)

        @SuppressLint("SetTextI18n")
        fun bind(position: Int, data: OptionChainData?) {
            if (data == null) {
                caIcon.visibility = View.GONE
                strikePriceView.text = "--"
                latestPriceView.text = "--"
                rocView.text = "--"
                askPriceView.text = "--"
                askSizeView.text = "--"

                bidPriceView.text = "--"
                bidSizeView.text = "--"

                changeView.text = "--"
                volumeView.text = "--"
                amountView.text = "--"

                chainOpenView.text = "--"
                volatilityView.text = "--"
                scrollLayout.setBackgroundColor(
                    ResourceUtil.getColorFromTop(R.color.colorForeground)
                )
            } else {

                val caFlag = data.isCaFlag
                caIcon.visibility = if (caFlag) View.VISIBLE else View.GONE
                strikePriceView.text = OptionChainFormatter.getStrikePriceText(data)

                latestPriceView.text = OptionChainFormatter.getLatestPriceText(data)
                latestPriceView.setTextColor(OptionChainFormatter.getPriceColor(data))
                rocView.text = OptionChainFormatter.getRocText(data)
                rocView.setTextColor(OptionChainFormatter.getPriceColor(data))

                askPriceView.text = OptionChainFormatter.getAskPriceText(data)

                askSizeView.text = OptionChainFormatter.getAskSizeText(data)

                bidPriceView.text = OptionChainFormatter.getBidPriceText(data)

                bidSizeView.text = OptionChainFormatter.getBidSizeText(data)

                changeView.text = OptionChainFormatter.getChangeText(data)
                changeView.setTextColor(OptionChainFormatter.getChangeColor(data))

                volumeView.text = OptionChainFormatter.getVolumeText(data)

                amountView.text = OptionChainFormatter.getAmountText(data)

                chainOpenView.text = OptionChainFormatter.getOpenInterestText(data)

                volatilityView.text = OptionChainFormatter.getImpliedVolatilityText(data)

                scrollLayout.setBackgroundColor(
                    ResourceUtil.getColorFromTop(R.color.colorForeground))
            }
        }

        override val scrollView: LinkHorizontalScrollView
            get() = scrollLayout
    }
}
