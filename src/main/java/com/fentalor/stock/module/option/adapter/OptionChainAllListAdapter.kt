/*
 * Shows an option chain as one row per strike, with call and put sides around the strike text.
 * Rows live in a SortedList ordered by strike, and its callback sends inserts, moves and changes
 * to this adapter. Callers therefore edit items directly instead of calling notify methods. Each
 * holder sends clicks on its call or put view, with the row position, to the listeners given to
 * setClickListeners. A bind with payloads only resets the two side backgrounds.
 */
package com.fentalor.stock.module.option.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutOptionChainListAllItemBinding
import com.fentalor.stock.module.option.StockOptionHelper
import com.fentalor.stock.module.option.view.OptionChainCallItem
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import optionchain.OptionChainRow

class OptionChainAllListAdapter : RecyclerView.Adapter<OptionChainAllListAdapter.OptionChainAllListViewHolder>() {
    inner class OptionChainAllListViewHolder(
        private val binding: LayoutOptionChainListAllItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        val callItem: OptionChainCallItem = binding.itemCall
        val putItem: OptionChainCallItem = binding.itemPut
        private val tvStrike: TextView = binding.tvStrike
        private val layoutStrike: LinearLayout = binding.layoutStrike

        init {
            // Listeners are read at click time, so listeners set after holders exist still apply.
            // The position is bindingAdapterPosition, which is NO_POSITION (-1) while the holder
            // is not bound.
            callItem.setOnClickDebounced { callClickListener?.invoke(bindingAdapterPosition) }
            putItem.setOnClickDebounced { putClickListener?.invoke(bindingAdapterPosition) }
        }

        fun bind(position: Int, data: OptionChainRow?) {
            val callData = data?.callData()
            val putData = data?.putData()

            // The badge shows when either side of the row has the CA flag, and it is hidden for a
            // null row.
            binding.tvCaFlag.visibility = if (data != null
                && (data.callData().isCaFlag
                        || data.putData().isCaFlag)
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            tvStrike.text = StockOptionHelper.formatRowStrike(data)
            callItem.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
            callItem.bindData(callData)
            putItem.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
            putItem.bindData(putData)
        }
    }

    private var putClickListener: ((Int) -> Unit)? = null
    private var callClickListener: ((Int) -> Unit)? = null
    /**
     * Two rows are the same entry only when their strikes match and item1's call CA flag equals
     * StockOptionHelper.callCaFlag(item2).
     */
    val items = SortedList(OptionChainRow::class.java, object : SortedListAdapterCallback<OptionChainRow>(this) {
        override fun areItemsTheSame(item1: OptionChainRow, item2: OptionChainRow): Boolean {
            return item1.strikePrice() == item2.strikePrice() && item1.callData().isCaFlag == StockOptionHelper.callCaFlag(item2)
        }

        override fun areContentsTheSame(
            oldItem: OptionChainRow,
            newItem: OptionChainRow
        ): Boolean {
            return StockOptionHelper.isSameContent(oldItem.callData(), newItem.callData())
                    && StockOptionHelper.isSameContent(oldItem.putData(), newItem.putData())
        }

        override fun compare(o1: OptionChainRow, o2: OptionChainRow): Int {
            // Returns the sign of the difference instead of converting it to Int. That conversion
            // would turn 10.5 minus 10.0 into 0 and treat the two strikes as equal.
            val diff = o1.strikePrice() - o2.strikePrice()
            return if (diff > 0) 1
            else if (diff < 0) -1
            else 0
        }
    })

    var currentPrice: Double = 0.0

    /**
     * Returns the row with the greatest strike not above price, clamped to the ends. With strikes
     * 10, 20 and 30, price 25 gives 1, 5 gives 0 and 35 gives 2, and an empty list gives 0.
     */
    fun indexOfStrike(price: Double): Int {
        if (items.size() == 0) return 0
        if ((items[0]?.strikePrice() ?: 0.0) > price) {
            return 0
        }
        if ((items[items.size() - 1]?.strikePrice() ?: 0.0) < price) {
            return items.size() - 1
        }

        for (index in 0 until items.size()) {
            val minPrice = items.get(index)!!.strikePrice()
            // For the last row the upper bound is price + 1, which always exceeds price, so a
            // price equal to the last strike matches that row.
            val maxPrice = if (index == items.size() - 1) price + 1 else items.get(index + 1).strikePrice()
            if (minPrice <= price && maxPrice > price) {
                return index
            }
        }
        return 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OptionChainAllListViewHolder {
        val binding = LayoutOptionChainListAllItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return OptionChainAllListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OptionChainAllListViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun getItem(position: Int): OptionChainRow? {
        if (position < 0 || position >= items.size()) {
            return null
        }
        return items[position]
    }

    override fun onBindViewHolder(
        holder: OptionChainAllListViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        // An empty payload list means a full bind. Any payload only resets the backgrounds and
        // leaves the text and badge as they were.
        if (payloads.isEmpty()) {
            holder.bind(position, getItem(position))
        } else {
            val data = getItem(position)
            val callData = data?.callData()
            val putData = data?.putData()
            holder.callItem.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
            holder.putItem.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
        }
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    /**
     * The first callback handles call-side clicks and the second put-side clicks, and null turns
     * that side's handling off.
     */
    fun setClickListeners(
        cb: ((Int) -> Unit)?,
        pb: ((Int) -> Unit)?,
    ) {
        this.callClickListener = cb
        this.putClickListener = pb
    }
}
