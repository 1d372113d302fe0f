/*
 * Shows trade statistics broken down by exchange in a scrollable list, one row per entry with no
 * footer. setExchangeList stores the rows and records the largest volume among them. Each bind
 * then fills the row's text through DealTextFormatter and sizes a volume bar against that maximum,
 * so the biggest exchange gets the full bar width.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemDealStaticsExchangeBinding
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData.ExchangeData

import format.DealTextFormatter

import collection.CollectionUtils

class DealStaticsExchangeAdapter(
    private val context: Context,
) : HVSRecyclerAdapter<ExchangeData>(context, null, R.layout.item_deal_statics_exchange, R.id.scroll_layout) {

    private var exchangeList: List<ExchangeData>? = null

    /**
     * Starts at 1 so the bar width division never divides by zero before a list is set.
     */
    private var maxVolume: Long = 1

    override fun createItemViewHolder(itemView: View, viewType: Int): HVSRecyclerViewHolder {
        val binding = ItemDealStaticsExchangeBinding.bind(itemView)
        return DealVH(binding)
    }

    override fun getItemCount(): Int {
        return exchangeList?.size ?: 0
    }

    fun setExchangeList(exchangeList: List<ExchangeData>?) {
        this.exchangeList = exchangeList
        val max = exchangeList?.maxByOrNull { it.volume }
        // An empty or null list has no maximum, which falls back to 1.
        maxVolume = max?.volume ?: 1
    }

    override fun onBindViewHolder(holder: HVSRecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is DealVH) {
            // getOrNull turns a missing list or an out-of-range position into null instead of
            // throwing.
            holder.bind(exchangeList?.let { CollectionUtils.getOrNull(it, position) }, maxVolume)
        }
    }

    class DealVH(private val binding: ItemDealStaticsExchangeBinding) : HVSRecyclerViewHolder(binding.root) {
        /**
         * A null row returns without touching the views, so a recycled holder keeps whatever text
         * and bar width it showed before.
         */
        fun bind(data: ExchangeData?, maxVolume: Long) {
            if (data != null) {
                binding.tvExchange.text = DealTextFormatter.formatExchange(data)
                binding.tvVolume.text = DealTextFormatter.formatVolume(data)
                binding.tvVolumeRatio.text = DealTextFormatter.formatVolumeRatio(data)
                binding.tvTurnover.text = DealTextFormatter.formatTurnover(data)
                binding.tvTurnoverRatio.text = DealTextFormatter.formatTurnoverRatio(data)
                binding.tvDealCount.text = DealTextFormatter.formatDealCount(data)
                binding.tvAvgPrice.text = DealTextFormatter.formatAvgPrice(data)
                binding.tvAvgVolume.text = DealTextFormatter.formatAvgVolume(data)

                // bar width is proportional to this exchange's share of the largest volume
                val layoutParams = binding.volumeBar.layoutParams
                // Multiplying by 1.0 forces floating division so small shares don't truncate to 0;
                // example: volume 500 against a maximum of 2000 gives 0.25 of dip2px(100), and the
                // maximum row gets the full width.
                layoutParams.width = (data.volume * 1.0 / maxVolume * UIUtil.dip2px(100F)).toInt()
                binding.volumeBar.layoutParams = layoutParams
            }
        }
    }

}
