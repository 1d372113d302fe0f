/*
 * Shows an option chain as a T-shaped list where each row pairs a call (left half) and a put
 * (right half) at one strike price. Rows live in a SortedList ordered by strike, and its
 * SortedListAdapterCallback sends adapter notifications as rows are added, changed or removed.
 * Every text and color comes from StockOptionHelper, and a bind that carries payloads only
 * recolors the three backgrounds against underlyingPrice. Click listeners for each half are stored
 * on the adapter and read by holders at click time, and getPositionForPrice maps a price to the
 * row whose strike band contains it.
 */
package com.fentalor.stock.module.option.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

import com.fentalor.stock.R
import com.fentalor.stock.module.option.StockOptionHelper
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.svscroll.CVRecyclerAdapter
import com.fentalor.stock.views.svscroll.CVRecyclerViewHolder

import optionchain.OptionChainRow

class OptionTChainAdapter(context: Context) : CVRecyclerAdapter<OptionChainRow, OptionTChainAdapter.OptionTChainViewHolder>(context, R.layout.item_option_tchain, intArrayOf(R.id.left_view, R.id.right_view)) {

    /**
     * The JvmName renames the property getter so it doesn't clash on the JVM with the explicit
     * getItems() below, since both would otherwise compile to getItems(); both return this same
     * list.
     */
    @get:JvmName("sortedItems") val items: SortedList<OptionChainRow> = SortedList(OptionChainRow::class.java,
        object : SortedListAdapterCallback<OptionChainRow>(this) {

            // When this returns true the SortedList skips the change notification, so a row is
            // rebound only if its call or put content differs. getChangePayload isn't overridden,
            // so changes found here arrive with a null payload and take the full bind path.
            override fun areContentsTheSame(oldItem: OptionChainRow, newItem: OptionChainRow): Boolean {
                return StockOptionHelper.isSameContent(oldItem.callData(), newItem.callData())
                            && StockOptionHelper.isSameContent(oldItem.putData(), newItem.putData())
            }

            // Sorts ascending by strike, e.g. 100 against 105 gives -1, so 100 is placed first;
            // equal strikes give 0 and stay adjacent.
            override fun compare(o1: OptionChainRow, o2: OptionChainRow): Int {
                return when {
                    o1.strikePrice() > o2.strikePrice() -> {
                        1
                    }
                    o1.strikePrice() < o2.strikePrice() -> {
                        -1
                    }
                    else -> {
                        0
                    }
                }
            }

            // Two rows with the same strike but a different call isCaFlag count as separate items,
            // so both are kept side by side rather than one replacing the other.
            override fun areItemsTheSame(item1: OptionChainRow, item2: OptionChainRow): Boolean {
                return item1.strikePrice() == item2.strikePrice()
                        && item1.callData().isCaFlag == item2.callData().isCaFlag
            }
        })

    /**
     * Hands the sorted list to the base adapter right after it is built.
     */
    init {
        setItems(items)
    }

    override fun createHolder(itemView: View, viewType: Int): OptionTChainViewHolder {
        return OptionTChainViewHolder(itemView)
    }

    fun getItems(): SortedList<OptionChainRow> {
        return items
    }

    /**
     * Both stay null until setClickListeners is called, and until then taps on either half do
     * nothing.
     */
    private var leftClickListener: ((position: Int) -> Unit)? = null
    private var rightClickListener: ((position: Int) -> Unit)? = null

    //左边点击,为call
    fun setClickListeners(left: ((position: Int) -> Unit)?, right: ((position: Int) -> Unit)?) {
        // Passing null for a side disables that side's clicks. Holders read these fields at each
        // click, so replacing them also affects rows already on screen.
        leftClickListener = left
        rightClickListener = right
    }

    /**
     * Setting this refreshes nothing by itself; rows use the new value only the next time they are
     * bound.
     */
    var underlyingPrice: Double = 0.0

    override fun onBindViewHolder(holder: OptionTChainViewHolder, i: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, i, payloads)
        // With no payloads the holder rebinds everything. Any payload instead takes the cheap path
        // below, which only recolors backgrounds and leaves all text as it was.
        if (payloads.isEmpty()) {
            holder.bindItem(i, getItem(i))
        } else {
            val item = getItem(i) as OptionChainRow?
            val call = item?.callData()
            val put = item?.putData()
            // Only these three backgrounds depend on underlyingPrice, so a price move can be shown
            // without rebinding text.
            holder.strikePriceView.setBackgroundColor(StockOptionHelper.strikePriceBackgroundColor(item, underlyingPrice))
            holder.leftView.setBackgroundColor(StockOptionHelper.leftBackgroundColor(item, underlyingPrice))
            holder.rightView.setBackgroundColor(StockOptionHelper.rightBackgroundColor(item, underlyingPrice))
        }
    }

    inner class OptionTChainViewHolder(itemView: View) : CVRecyclerViewHolder<OptionChainRow>(itemView) {

        private val strikePriceText: TextView = itemView.findViewById(R.id.tv_strike_price)

        /**
         * Public, unlike most views here, so onBindViewHolder's payload path can recolor it.
         */
        val strikePriceView: View = itemView.findViewById(R.id.view_strike_price)
        private val caFlagView: View = itemView.findViewById(R.id.tv_ca_flag)

        val leftView: View = itemView.findViewById(R.id.left_view)
        val rightView: View = itemView.findViewById(R.id.right_view)

        //left
        private val leftImpliedVolatility: TextView = itemView.findViewById(R.id.left_implied_volatility)
        private val leftOpen: TextView = itemView.findViewById(R.id.left_chain_open)
        private val leftVolume: TextView = itemView.findViewById(R.id.left_chain_volume)
        private val leftRoc: TextView = itemView.findViewById(R.id.left_chain_roc)
        private val leftPrice: TextView = itemView.findViewById(R.id.left_chain_price)
        private val leftAmount: TextView = itemView.findViewById(R.id.left_chain_amount)
        private val leftChange: TextView = itemView.findViewById(R.id.left_chain_change)
        private val leftAskPrice: TextView = itemView.findViewById(R.id.left_chain_ask_price)
        private val leftAskSize: TextView = itemView.findViewById(R.id.left_chain_ask_size)
        private val leftBidPrice: TextView = itemView.findViewById(R.id.left_chain_bid_price)
        private val leftBidSize: TextView = itemView.findViewById(R.id.left_chain_bid_size)

        //right
        private val rightImpliedVolatility: TextView = itemView.findViewById(R.id.right_implied_volatility)
        private val rightOpen: TextView = itemView.findViewById(R.id.right_chain_open)
        private val rightAmount: TextView = itemView.findViewById(R.id.right_chain_amount)
        private val rightVolume: TextView = itemView.findViewById(R.id.right_chain_volume)
        private val rightChange: TextView = itemView.findViewById(R.id.right_chain_change)
        private val rightAskPrice: TextView = itemView.findViewById(R.id.right_chain_ask_price)
        private val rightAskSize: TextView = itemView.findViewById(R.id.right_chain_ask_size)
        private val rightBidPrice: TextView = itemView.findViewById(R.id.right_chain_bid_price)
        private val rightBidSize: TextView = itemView.findViewById(R.id.right_chain_bid_size)
        private val rightRoc: TextView = itemView.findViewById(R.id.right_chain_roc)
        private val rightPrice: TextView = itemView.findViewById(R.id.right_chain_price)

        init {
            // adapterPosition is read when the click happens, not when the holder is bound, so the
            // listener gets the row's current place. For a holder already removed from the list
            // this is RecyclerView.NO_POSITION (-1).
            leftView.setOnClickDebounced {
                leftClickListener?.invoke(adapterPosition)
            }
            rightView.setOnClickDebounced {
                rightClickListener?.invoke(adapterPosition)
            }
        }

        public override fun bindItem(i: Int, row: Any?) {
            super.bindItem(i, row)
            // The row may be null; call and put then become null and are passed to
            // StockOptionHelper as they are.
            val item = row as OptionChainRow?
            val call = item?.callData()
            val put = item?.putData()
            //strike price
            strikePriceText.text = StockOptionHelper.strikePriceText(item)
            strikePriceView.setBackgroundColor(StockOptionHelper.strikePriceBackgroundColor(item, underlyingPrice))
            caFlagView.visibility = if (StockOptionHelper.showCaFlag(item)) View.VISIBLE else View.GONE

            //left call option
            leftView.setBackgroundColor(StockOptionHelper.leftBackgroundColor(item, underlyingPrice))
            leftOpen.text = StockOptionHelper.openText(call)
            leftVolume.text = StockOptionHelper.volumeText(call)
            leftPrice.text = StockOptionHelper.priceText(call)
            leftPrice.setTextColor(StockOptionHelper.priceColor(call))
            leftRoc.text = StockOptionHelper.rocText(call)
            leftRoc.setTextColor(StockOptionHelper.rocColor(call))
            leftImpliedVolatility.text = StockOptionHelper.impliedVolatilityText(call)
            leftAmount.text = StockOptionHelper.amountText(call)
            leftChange.text = StockOptionHelper.changeText(call)
            // Change text uses priceColor, the same color as the price, rather than rocColor.
            leftChange.setTextColor(StockOptionHelper.priceColor(call))
            leftAskPrice.text = StockOptionHelper.askPriceText(call)
            leftAskSize.text = StockOptionHelper.askSizeText(call)
            leftBidPrice.text = StockOptionHelper.bidPriceText(call)
            leftBidSize.text = StockOptionHelper.bidSizeText(call)

            //put
            rightView.setBackgroundColor(StockOptionHelper.rightBackgroundColor(item, underlyingPrice))
            // Same helpers as the left half, fed the put data, so the two sides format alike.
            rightOpen.text = StockOptionHelper.openText(put)
            rightVolume.text = StockOptionHelper.volumeText(put)
            rightPrice.text = StockOptionHelper.priceText(put)
            rightPrice.setTextColor(StockOptionHelper.priceColor(put))
            rightRoc.text = StockOptionHelper.rocText(put)
            rightRoc.setTextColor(StockOptionHelper.rocColor(put))
            rightImpliedVolatility.text = StockOptionHelper.impliedVolatilityText(put)
            rightAmount.text = StockOptionHelper.amountText(put)
            rightChange.text = StockOptionHelper.changeText(put)
            rightChange.setTextColor(StockOptionHelper.priceColor(put))
            rightAskPrice.text = StockOptionHelper.askPriceText(put)
            rightAskSize.text = StockOptionHelper.askSizeText(put)
            rightBidPrice.text = StockOptionHelper.bidPriceText(put)
            rightBidSize.text = StockOptionHelper.bidSizeText(put)
        }
    }

    /**
     * Returns the index of the last row whose strike is at or below price. With strikes 100, 105,
     * 110 and price 107: row 0 fails because 105 > 107 is false, and row 1 matches because 105 <=
     * 107 and 110 > 107, giving 1.
     */
    fun getPositionForPrice(price: Double): Int {
        // An empty list gives 0, so callers get a valid-looking index even with nothing to scroll
        // to.
        if (items.size() == 0) {
            return 0
        }
        val firstItem = items[0]
        // A price below the first strike clamps to row 0; a null row is read as strike 0.0.
        if ((firstItem?.strikePrice() ?: 0.0) > price) {
            return 0
        }
        val lastItem = items[items.size() - 1]
        // A price above the last strike clamps to the last row, so the loop below only runs when
        // price lies within the strike range.
        if ((lastItem?.strikePrice() ?: 0.0) < price) {
            return items.size() - 1
        }
        for (i in 0..<items.size()) {
            val nextPrice = if (i == items.size() - 1) {
                // The last row has no next strike, so price + 1 stands in for it. A price equal to
                // the last strike, e.g. 110, then matches row 2.
                price + 1
            } else {
                items[i + 1].strikePrice()
            }
            if (items[i].strikePrice() <= price && nextPrice > price) {
                return i
            }
        }
        // Reached only when no row passes the test, as with a NaN price, where every comparison is
        // false.
        return 0
    }
}
