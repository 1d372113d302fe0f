/*
 * Lists option chain entries for one side, one row per strike, held in a SortedList ordered by
 * strike that notifies this adapter of its own changes. Tapping a row passes its adapter position
 * to callback. updatePrice stores a new price and notifies only the visible rows, found through
 * the RecyclerView's LinearLayoutManager, with the price as payload. Those rows then take the
 * payload bind, which only resets the background.
 */
package com.fentalor.stock.module.option.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutOptionChainListItemBinding
import com.fentalor.stock.module.option.StockOptionHelper
import com.fentalor.stock.module.option.view.OptionChainCallItem
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import java.lang.ref.WeakReference

class OptionChainListAdapter(recyclerView: RecyclerView) :
    RecyclerView.Adapter<OptionChainListAdapter.OptionChainListViewHolder>() {

    inner class OptionChainListViewHolder(
        private val binding: LayoutOptionChainListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        val callItem: OptionChainCallItem = binding.itemCall

        init {
            binding.root.setOnClickDebounced { callback?.onCalled(bindingAdapterPosition) }
        }

        fun bind(position: Int, data: OptionChainData?) {
            // A null row hides the badge and shows "--" as the strike, and "--" also appears when
            // formatStrike returns null.
            binding.tvCaFlag.visibility = if (data?.isCaFlag == true) View.VISIBLE else View.GONE
            binding.tvStrike.text = if (data != null) {
                StockOptionHelper.formatStrike(data) ?: "--"
            } else "--"
            callItem.bindData(data)

            // The background is set only for non-null data, so a holder rebound to null keeps the
            // background it had.
            if (data != null) {
                binding.itemCall.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
            }
        }
    }

    /**
     * The RecyclerView is held weakly so the adapter does not keep it alive. Once it is gone,
     * updatePrice still stores the price but notifies nothing.
     */
    private var recyclerView: WeakReference<RecyclerView> = WeakReference(recyclerView)
    var price = 0.0
        private set
    var callback: OnCommonCallback<Int>? = null
    var mode: Int = 1
    val items = SortedList(OptionChainData::class.java,
        object : SortedListAdapterCallback<OptionChainData>(this) {
            override fun areItemsTheSame(
                item1: OptionChainData,
                item2: OptionChainData
            ): Boolean {
                // An entry is the same only when strike and CA flag both match, so a flagged and
                // an unflagged entry at one strike are separate rows.
                return item1.strikePrice == item2.strikePrice
                        && item1.isCaFlag == item2.isCaFlag
            }

            override fun areContentsTheSame(
                oldItem: OptionChainData,
                newItem: OptionChainData
            ): Boolean {
                return StockOptionHelper.isSameContent(oldItem, newItem)
            }

            override fun compare(o1: OptionChainData, o2: OptionChainData): Int {
                // Returns the sign rather than converting the Double difference to Int, which
                // would make strikes less than 1 apart compare equal.
                val diff = o1.strikePrice - o2.strikePrice
                return if (diff > 0) 1
                else if (diff < 0) -1
                else 0
            }
        })

    /**
     * Uses the same clamped lookup as the all-list adapter: strikes 10, 20 and 30 with price 25
     * give index 1, and an empty list gives 0.
     */
    fun indexOfStrike(price: Double): Int {
        if (items.size() == 0) return 0
        if ((items[0]?.strikePrice ?: 0.0) > price) {
            return 0
        }
        if ((items[items.size() - 1]?.strikePrice ?: 0.0) < price) {
            return items.size() - 1
        }

        for (index in 0 until items.size()) {
            val minPrice = items.get(index)!!.strikePrice
            val maxPrice =
                if (index == items.size() - 1) price + 1 else items.get(index + 1).strikePrice
            if (minPrice <= price && maxPrice > price) {
                return index
            }
        }
        return 0
    }

    fun updatePrice(price: Double) {
        // A repeated equal price does nothing. With visible rows 3 to 7, five rows are notified.
        // first is -1 when no row is visible, and then no row is notified.
        if (price != this.price) {
            this.price = price
            val manager = recyclerView.get()?.layoutManager
            if (manager is LinearLayoutManager) {
                val first = manager.findFirstVisibleItemPosition()
                val last = manager.findLastVisibleItemPosition()
                if (first != -1)
                    notifyItemRangeChanged(first, last - first + 1, this.price)
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OptionChainListViewHolder {
        val binding = LayoutOptionChainListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return OptionChainListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OptionChainListViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    fun getItem(position: Int): OptionChainData? {
        if (position < 0 || position >= items.size()) {
            return null
        }
        return items[position]
    }

    override fun onBindViewHolder(
        holder: OptionChainListViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        // A payload bind skips null rows and only resets the call item's background.
        if (payloads.isEmpty()) {
            holder.bind(position, getItem(position))
        } else {
            val data = getItem(position)
            if (data == null) return
            holder.callItem.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.colorForeground))
        }
    }

    override fun getItemCount(): Int {
        return items.size()
    }

}
