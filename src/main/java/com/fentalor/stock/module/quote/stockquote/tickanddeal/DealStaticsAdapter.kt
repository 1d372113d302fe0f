/*
 * Shows per-price trade statistics in a scrollable list that always ends with one no-more footer
 * row. setPriceList stores the rows and their largest volume. The view type then routes the extra
 * last position to the footer layout and binds every other position through DealVH with that
 * maximum and the previous close.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.fentalor.stock.R
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData.PriceData

class DealStaticsAdapter(
    private val context: Context,
) : HVSRecyclerAdapter<PriceData>(context, null, R.layout.item_deal_statics, R.id.scroll_layout) {

    private var priceList: List<PriceData>? = null
    private var maxVolume: Long = 1

    /**
     * Scoped to the activity, so it is the same TickDealViewModel instance other screens in that
     * activity use; the cast throws if the context is not a FragmentActivity.
     */
    private val viewModel: TickDealViewModel = ViewModelProvider(context as FragmentActivity).get(
        TickDealViewModel::class.java)

    fun setPriceList(priceList: List<PriceData>?) {
        this.priceList = priceList
        val max = priceList?.maxByOrNull { it.volume }
        // A null or empty list gives no maximum, so the divisor stays 1 rather than 0.
        maxVolume = max?.volume ?: 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        YXLog.d("DealStatics", "onCreateViewHolder;viewType=$viewType")
        if (viewType == 101) {
            // 当到底部了
            return HVSRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.deal_no_more, parent, false))
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun createItemViewHolder(itemView: View, viewType: Int): HVSRecyclerViewHolder {
        return DealVH(itemView)
    }

    override fun getItemCount(): Int {
        // The extra 1 is the footer, so even a null list yields one row.
        return (priceList?.size ?: 0) + 1
    }

    override fun onBindViewHolder(viewHolder: HVSRecyclerViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        YXLog.d("DealStatics", "onBindViewHolder;position=$position")
        if (viewHolder is DealVH) {
            // The footer holder is a plain HVSRecyclerViewHolder, never a DealVH, so this index
            // stays below the list size.
            viewHolder.bind(priceList!![position], maxVolume, viewModel.prevClose)
        }
    }

    /**
     * Example: with 3 prices itemCount is 4, positions 0 to 2 get type 100 and position 3 gets the
     * footer type 101.
     */
    override fun getItemViewType(position: Int): Int {
        // 让item是100，当到底部了，是101
        return if (position == itemCount - 1) 101 else 100
    }

}
